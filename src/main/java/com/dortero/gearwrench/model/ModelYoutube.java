/*
 * Holds one video entry as String fields plus a list of ModelComments. Each value is read by a
 * no-argument method and written by a one-argument method of the same name. The comment list
 * starts empty and its getter returns the live list, so changes made through it change this
 * object. Values such as views are text, so counting with them needs parsing first.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelYoutube {
    String id;
    String title;
    String url;
    String datetime;
    String datetime_ago;
    String views;
    String desc;
    /**
     * Accessors keep this exact spelling.
     */
    String is_excute;

    ArrayList<ModelComments> comment_list = new ArrayList<>();

    public ArrayList<ModelComments> comment_list() {
        return comment_list;
    }

    public void comment_list(ArrayList<ModelComments> comment_list) {
        this.comment_list = comment_list;
    }

    /**
     * Appends to the current list; after comment_list(null) this throws NullPointerException.
     */
    public void comment_list(ModelComments comment) {
        this.comment_list.add(comment);
    }

    public String id() {
        return id;
    }

    public void id(String id) {
        this.id = id;
    }

    public String title() {
        return title;
    }

    public void title(String title) {
        this.title = title;
    }

    public String url() {
        return url;
    }

    public void url(String url) {
        this.url = url;
    }

    public String datetime() {
        return datetime;
    }

    public void datetime(String datetime) {
        this.datetime = datetime;
    }

    public String datetime_ago() {
        return datetime_ago;
    }

    public void datetime_ago(String datetime_ago) {
        this.datetime_ago = datetime_ago;
    }

    public String views() {
        return views;
    }

    public void views(String views) {
        this.views = views;
    }

    public String desc() {
        return desc;
    }

    public void desc(String desc) {
        this.desc = desc;
    }

    public String is_excute() {
        return is_excute;
    }

    public void is_excute(String is_excute) {
        this.is_excute = is_excute;
    }
}
