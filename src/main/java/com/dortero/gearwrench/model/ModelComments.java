/*
 * Plain holder for one comment's text, identifier, timestamps and author fields, all stored as
 * strings. Each field has a getter and a setter with the same name, told apart by whether a value
 * is passed; setters store the argument without checks, and a field never set reads back as null.
 */
package com.dortero.gearwrench.model;

public class ModelComments {

    /**
     * The raw datetime and the datetime_ago text are separate fields; neither is computed from the
     * other here.
     */
    String comment_id,comment,datetime,datetime_ago,first_name,last_name,profile_image;


    public String comment_id() {
        return comment_id;
    }

    public void comment_id(String comment_id) {
        this.comment_id = comment_id;
    }


    public String comment() {
        return comment;
    }

    public void comment(String comment) {
        this.comment = comment;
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


    public String first_name() {
        return first_name;
    }

    public void first_name(String first_name) {
        this.first_name = first_name;
    }


    public String last_name() {
        return last_name;
    }

    public void last_name(String last_name) {
        this.last_name = last_name;
    }


    public String profile_image() {
        return profile_image;
    }

    public void profile_image(String profile_image) {
        this.profile_image = profile_image;
    }

}
