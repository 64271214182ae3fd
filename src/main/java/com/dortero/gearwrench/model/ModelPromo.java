package com.dortero.gearwrench.model;

/**
 * Holds one promo. Every field is a String and starts as null until set; image_url is the full
 * URL (image path plus image name).
 */
public class ModelPromo {

    String id, title, description, old_price, new_price, image_url;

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

    public String description() {
        return description;
    }

    public void description(String description) {
        this.description = description;
    }

    public String old_price() {
        return old_price;
    }

    public void old_price(String old_price) {
        this.old_price = old_price;
    }

    public String new_price() {
        return new_price;
    }

    public void new_price(String new_price) {
        this.new_price = new_price;
    }

    public String image_url() {
        return image_url;
    }

    public void image_url(String image_url) {
        this.image_url = image_url;
    }
}
