/*
 * Describes one PDF entry with id, title, file URL, thumbnail and two time fields, all strings
 * behind same-named getter and setter pairs. datetime and datetime_ago are separate values;
 * neither is derived from the other, and unset fields read back as null.
 */
package com.dortero.gearwrench.model;

public class ModelPDF {

    String id, title, pdf_file_url, datetime, datetime_ago, thumb_img;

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


    public String pdf_file_url() {
        return pdf_file_url;
    }

    public void pdf_file_url(String pdf_file_url) {
        this.pdf_file_url = pdf_file_url;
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


    public String thumb_img() {
        return thumb_img;
    }

    public void thumb_img(String thumb_img) {
        this.thumb_img = thumb_img;
    }

}
