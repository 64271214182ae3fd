/*
 * Holds a list of menu models: set replaces the stored list reference, get returns it live, and
 * add appends to it.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class MenuList {

    ArrayList<ModelMenu> menu_lst = new ArrayList<>();

    public void set_menu_lst(ArrayList<ModelMenu> t) {
        this.menu_lst = t;
    }

    public ArrayList<ModelMenu> get_menu_lst() {
        return menu_lst;
    }


    public void add_menu_lst(ModelMenu t) {
        this.menu_lst.add(t);
    }


}
