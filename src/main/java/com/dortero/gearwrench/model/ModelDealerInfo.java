/*
 * Carries one dealer's identity, contact details, location and display settings as plain string
 * fields. Every field is paired with a same-named getter and setter that differ only in whether
 * they take an argument; the setters store whatever they are given, including null, and nothing is
 * validated, converted or derived between fields.
 */
package com.dortero.gearwrench.model;

public class ModelDealerInfo {

    /**
     * All twenty fields are Strings, even ones that read as numbers or flags, so any code that
     * compares coordinates, sorts by distance or tests a flag must parse the text itself and cope
     * with null or malformed values.
     */
    String dealer_id, dealer_company_name, dealer_first_name,  dealer_last_name,dealer_full_name, dealer_email,  dealer_telephone,
            dealer_location_name,  dealer_location_latitude, dealer_location_longitude, dealer_location_place_id,
            dealer_show_address, dealer_show_name, dealer_show_company_name,dealer_show_telephone,dealer_show_email,
            dealer_image,dealer_distance,dealer_primary_wd,dealer_is_selected;

    public String dealer_id() {
        return dealer_id;
    }

    public void dealer_id(String dealer_id) {
        this.dealer_id = dealer_id;
    }


    public String dealer_company_name() {
        return dealer_company_name;
    }

    public void dealer_company_name(String dealer_company_name) {
        this.dealer_company_name = dealer_company_name;
    }


    public String dealer_first_name() {
        return dealer_first_name;
    }

    public void dealer_first_name(String dealer_first_name) {
        this.dealer_first_name = dealer_first_name;
    }


    public String dealer_last_name() {
        return dealer_last_name;
    }

    public void dealer_last_name(String dealer_last_name) {
        this.dealer_last_name = dealer_last_name;
    }

    /**
     * The full name is stored independently; setting the first or last name does not update it, so
     * callers must set it themselves when they want it to match.
     */
    public String dealer_full_name() {
        return dealer_full_name;
    }

    public void dealer_full_name(String dealer_full_name) {
        this.dealer_full_name = dealer_full_name;
    }

    public String dealer_email() {
        return dealer_email;
    }

    public void dealer_email(String dealer_email) {
        this.dealer_email = dealer_email;
    }


    public String dealer_telephone() {
        return dealer_telephone;
    }

    public void dealer_telephone(String dealer_telephone) {
        this.dealer_telephone = dealer_telephone;
    }


    public String dealer_primary_wd() {
        return dealer_primary_wd;
    }

    public void dealer_primary_wd(String dealer_primary_wd) {
        this.dealer_primary_wd = dealer_primary_wd;
    }


    public String dealer_location_name() {
        return dealer_location_name;
    }

    public void dealer_location_name(String dealer_location_name) {
        this.dealer_location_name = dealer_location_name;
    }

    /**
     * Latitude and longitude are kept as text exactly as supplied; a caller building a map
     * position must convert each to a number and handle null when they were never set.
     */
    public String dealer_location_latitude() {
        return dealer_location_latitude;
    }

    public void dealer_location_latitude(String dealer_location_latitude) {
        this.dealer_location_latitude = dealer_location_latitude;
    }

    public String dealer_location_longitude() {
        return dealer_location_longitude;
    }

    public void dealer_location_longitude(String dealer_location_longitude) {
        this.dealer_location_longitude = dealer_location_longitude;
    }


    public String dealer_location_place_id() {
        return dealer_location_place_id;
    }

    public void dealer_location_place_id(String dealer_location_place_id) {
        this.dealer_location_place_id = dealer_location_place_id;
    }


    /**
     * The dealer_show_ fields each hold a string per contact detail, and this class interprets
     * none of their values.
     */
    public String dealer_show_address() {
        return dealer_show_address;
    }

    public void dealer_show_address(String dealer_show_address) {
        this.dealer_show_address = dealer_show_address;
    }

    public String dealer_show_name() {
        return dealer_show_name;
    }

    public void dealer_show_name(String dealer_show_name) {
        this.dealer_show_name = dealer_show_name;
    }

    public String dealer_show_company_name() {
        return dealer_show_company_name;
    }

    public void dealer_show_company_name(String dealer_show_company_name) {
        this.dealer_show_company_name = dealer_show_company_name;
    }

    public String dealer_show_telephone() {
        return dealer_show_telephone;
    }

    public void dealer_show_telephone(String dealer_show_telephone) {
        this.dealer_show_telephone = dealer_show_telephone;
    }

    public String dealer_show_email() {
        return dealer_show_email;
    }

    public void dealer_show_email(String dealer_show_email) {
        this.dealer_show_email = dealer_show_email;
    }


    public String dealer_image() {
        return dealer_image;
    }

    public void dealer_image(String dealer_image) {
        this.dealer_image = dealer_image;
    }

    /**
     * Distance is a plain string with no unit or format enforced here.
     */
    public String dealer_distance() {
        return dealer_distance;
    }

    public void dealer_distance(String dealer_distance) {
        this.dealer_distance = dealer_distance;
    }

    /**
     * Stored as a string like the other flags; no boolean conversion happens in this class.
     */
    public String dealer_is_selected() {
        return dealer_is_selected;
    }

    public void dealer_is_selected(String dealer_is_selected) {
        this.dealer_is_selected = dealer_is_selected;
    }



}
