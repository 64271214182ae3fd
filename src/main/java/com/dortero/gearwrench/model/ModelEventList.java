/*
 * Wraps a list of event models; set stores the caller's list by reference, get returns it, and add
 * appends to it.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelEventList {

    ArrayList<ModelEvent> event_lst = new ArrayList<>();

    public void set_event_lst(ArrayList<ModelEvent> t) {
        this.event_lst = t;
    }

    public ArrayList<ModelEvent> get_event_lst() {
        return event_lst;
    }


    public void add_event_lst(ModelEvent t) {
        this.event_lst.add(t);
    }


}
