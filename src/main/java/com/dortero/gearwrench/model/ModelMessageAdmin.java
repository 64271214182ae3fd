/*
 * Carries one message record as plain strings: the message body with sender and recipient details,
 * and a second group of page and promotion fields held in the same record. Each field has a
 * same-named getter and setter, and setters store values as given, so a field the caller never
 * sets reads back as null.
 */
package com.dortero.gearwrench.model;

public class ModelMessageAdmin {

    /**
     * The from and to sides each have a uid and a type field kept apart, and message_type is a
     * separate field; this class does not check that any combination is consistent.
     */
    String message_id,message,message_profile,
            message_from_uid,message_to_uid,message_datetime,
            message_to_type,message_from_type,message_type;

    /**
     * These fields sit beside the message fields in the same object and are independent of them;
     * the two prices are text, so any comparison or discount computed from them needs parsing and
     * a null check first.
     */
    String page_id,promo_id,promo_title,promo_img,promo_desc,promo_old_price,promo_new_price;

    public String message_id() {
        return message_id;
    }
    public void message_id(String message_id) {
        this.message_id = message_id;
    }

    public String message() {
        return message;
    }
    public void message(String message) {
        this.message = message;
    }

    public String message_profile() {
        return message_profile;
    }
    public void message_profile(String message_profile) {
        this.message_profile = message_profile;
    }

    public String message_from_uid() {
        return message_from_uid;
    }
    public void message_from_uid(String message_from_uid) {
        this.message_from_uid = message_from_uid;
    }

    public String message_to_uid() {
        return message_to_uid;
    }
    public void message_to_uid(String message_to_uid) {
        this.message_to_uid = message_to_uid;
    }

    public String message_datetime() {
        return message_datetime;
    }
    public void message_datetime(String message_datetime) {
        this.message_datetime = message_datetime;
    }

    public String message_from_type() {
        return message_from_type;
    }
    public void message_from_type(String message_from_type) {
        this.message_from_type = message_from_type;
    }

    public String message_to_type() {
        return message_to_type;
    }
    public void message_to_type(String message_to_type) {
        this.message_to_type = message_to_type;
    }

    public String message_type() {
        return message_type;
    }
    public void message_type(String message_type) {
        this.message_type = message_type;
    }


    public String page_id() {
        return page_id;
    }
    public void page_id(String page_id) {
        this.page_id = page_id;
    }

    public String promo_id() {
        return promo_id;
    }
    public void promo_id(String promo_id) {
        this.promo_id = promo_id;
    }

    public String promo_title() {
        return promo_title;
    }
    public void promo_title(String promo_title) {
        this.promo_title = promo_title;
    }

    public String promo_img() {
        return promo_img;
    }
    public void promo_img(String promo_img) {
        this.promo_img = promo_img;
    }

    public String promo_desc() {
        return promo_desc;
    }
    public void promo_desc(String promo_desc) {
        this.promo_desc = promo_desc;
    }

    public String promo_old_price() {
        return promo_old_price;
    }
    public void promo_old_price(String promo_old_price) {
        this.promo_old_price = promo_old_price;
    }

    public String promo_new_price() {
        return promo_new_price;
    }
    public void promo_new_price(String promo_new_price) {
        this.promo_new_price = promo_new_price;
    }

}
