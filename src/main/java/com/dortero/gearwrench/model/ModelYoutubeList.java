/*
 * Wraps an initially empty ArrayList of ModelYoutube entries. Setting a list stores that object
 * itself, so later adds also change the caller's list.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelYoutubeList {
    ArrayList<ModelYoutube> youtube_lst = new ArrayList<>();

    public void set_youtube_lst(ArrayList<ModelYoutube> obj) {
        youtube_lst = obj;
    }

    public ArrayList<ModelYoutube> get_youtube_lst() {
        return youtube_lst;
    }

    public void add_youtube_lst(ModelYoutube obj) {
        youtube_lst.add(obj);
    }
}
