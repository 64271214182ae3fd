/*
 * Holds one product record as plain String values plus a list of ModelComments. Each value is read
 * with a no-argument method and written with a one-argument method of the same name. Nothing is
 * parsed or checked, so any field left unset reads as null. The getter for the comment list
 * returns that same live list, so edits made through it change this object.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelProduct {
    String product_id;
    String product_name;
    String product_img;
    String product_code;
    String product_datetime;
    String product_datetime_ago;
    /**
     * Kept as a String, so callers compare its text rather than test a boolean.
     */
    String is_selected;

    /**
     * Created when the object is built, so the appending overload works on a new product without
     * first setting a list.
     */
    ArrayList<ModelComments> comment_list = new ArrayList<>();

    public ArrayList<ModelComments> comment_list() {
        return comment_list;
    }

    public void comment_list(ArrayList<ModelComments> comment_list) {
        this.comment_list = comment_list;
    }

    /**
     * Appends rather than replaces. If comment_list(null) was called earlier, this throws
     * NullPointerException.
     */
    public void comment_list(ModelComments comment) {
        this.comment_list.add(comment);
    }



    public String product_id() {
        return product_id;
    }

    public void product_id(String product_id) {
        this.product_id = product_id;
    }

    public String product_name() {
        return product_name;
    }

    public void product_name(String product_name) {
        this.product_name = product_name;
    }

    public String product_img() {
        return product_img;
    }

    public void product_img(String product_img) {
        this.product_img = product_img;
    }

    public String product_code() {
        return product_code;
    }

    public void product_code(String product_code) {
        this.product_code = product_code;
    }

    public String product_datetime() {
        return product_datetime;
    }

    public void product_datetime(String product_datetime) {
        this.product_datetime = product_datetime;
    }

    public String product_datetime_ago() {
        return product_datetime_ago;
    }

    public void product_datetime_ago(String product_datetime_ago) {
        this.product_datetime_ago = product_datetime_ago;
    }

    public String is_selected() {
        return is_selected;
    }

    public void is_selected(String is_selected) {
        this.is_selected = is_selected;
    }
}
