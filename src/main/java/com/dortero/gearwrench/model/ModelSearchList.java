/*
 * Wraps an ArrayList of ModelSearch results that starts empty. Duplicates are allowed, and the
 * getter exposes the stored list for direct changes.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelSearchList {
    ArrayList<ModelSearch> search_lst = new ArrayList<>();

    public void set_search_lst(ArrayList<ModelSearch> obj) {
        search_lst = obj;
    }

    public ArrayList<ModelSearch> get_search_lst() {
        return search_lst;
    }

    public void add_search_lst(ModelSearch obj) {
        search_lst.add(obj);
    }
}
