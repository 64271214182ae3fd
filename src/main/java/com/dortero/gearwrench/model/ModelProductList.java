/*
 * Wraps a list of ModelProduct objects that starts empty. The setter stores the given list itself,
 * not a copy, and the getter returns that same list.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelProductList {
    ArrayList<ModelProduct> product_lst = new ArrayList<>();

    public void set_product_lst(ArrayList<ModelProduct> obj) {
        product_lst = obj;
    }

    public ArrayList<ModelProduct> get_product_lst() {
        return product_lst;
    }

    public void add_product_lst(ModelProduct obj) {
        product_lst.add(obj);
    }
}
