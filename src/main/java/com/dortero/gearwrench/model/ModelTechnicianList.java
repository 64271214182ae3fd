/*
 * Holds one technician record, a single entry rather than a collection, as thirteen String fields.
 * These cover names, email and telephone, a location with latitude, longitude and place id, a
 * profile image, a checked flag and an unread-message value. Each field has a getter and a setter
 * of the same name that stores the argument unchanged. So full_name is not built from first_name
 * and last_name and must be set on its own.
 */
package com.dortero.gearwrench.model;

public class ModelTechnicianList {
    String id;
    String first_name;
    String last_name;
    String full_name;
    String email;
    String telephone;
    String location_name;
    /**
     * Coordinates are Strings, so callers must parse them before any numeric use; a non-numeric
     * value only fails at that point.
     */
    String location_lat;
    String location_lng;
    String location_place_id;
    String profile_image;
    /**
     * Accessors use this exact spelling, so callers must match it.
     */
    String is_chcked;
    /**
     * Kept as a String, so any arithmetic on it needs parsing first.
     */
    String unread_msg;


    public String id() {
        return id;
    }

    public void id(String id) {
        this.id = id;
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

    public String full_name() {
        return full_name;
    }

    public void full_name(String full_name) {
        this.full_name = full_name;
    }

    public String email() {
        return email;
    }

    public void email(String email) {
        this.email = email;
    }

    public String telephone() {
        return telephone;
    }

    public void telephone(String telephone) {
        this.telephone = telephone;
    }

    public String location_name() {
        return location_name;
    }

    public void location_name(String location_name) {
        this.location_name = location_name;
    }

    public String location_lat() {
        return location_lat;
    }

    public void location_lat(String location_lat) {
        this.location_lat = location_lat;
    }

    public String location_lng() {
        return location_lng;
    }

    public void location_lng(String location_lng) {
        this.location_lng = location_lng;
    }

    public String location_place_id() {
        return location_place_id;
    }

    public void location_place_id(String location_place_id) {
        this.location_place_id = location_place_id;
    }

    public String profile_image() {
        return profile_image;
    }

    public void profile_image(String profile_image) {
        this.profile_image = profile_image;
    }

    public String is_chcked() {
        return is_chcked;
    }

    public void is_chcked(String is_chcked) {
        this.is_chcked = is_chcked;
    }

    public String unread_msg() {
        return unread_msg;
    }

    public void unread_msg(String unread_msg) {
        this.unread_msg = unread_msg;
    }
}
