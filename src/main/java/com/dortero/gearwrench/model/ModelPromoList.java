/*
 * Wraps an ArrayList of ModelPromo entries. Adding appends to whatever list was last set, so
 * setting null makes a later add throw.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelPromoList {
    ArrayList<ModelPromo> promo_lst = new ArrayList<>();

    public void set_promo_lst(ArrayList<ModelPromo> obj) {
        promo_lst = obj;
    }

    public ArrayList<ModelPromo> get_promo_lst() {
        return promo_lst;
    }

    public void add_promo_lst(ModelPromo obj) {
        promo_lst.add(obj);
    }
}
