/*
 * Wraps a list of dealer models: set swaps in the caller's list by reference, get exposes it live,
 * and add appends to the current list.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelDealerInfoList {

    ArrayList<ModelDealerInfo> dealer_lst = new ArrayList<>();

    public void set_dealer_lst(ArrayList<ModelDealerInfo> t) {
        this.dealer_lst = t;
    }

    public ArrayList<ModelDealerInfo> get_dealer_lst() {
        return dealer_lst;
    }


    public void add_dealer_lst(ModelDealerInfo t) {
        this.dealer_lst.add(t);
    }


}
