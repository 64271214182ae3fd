/*
 * Holds a technician's id, names and profile image reference as strings, each behind a same-named
 * getter and setter. tech_full_name is stored on its own and is not rebuilt from the first and
 * last names, so all three must be set to stay consistent.
 */
package com.dortero.gearwrench.model;

public class ModelMessageTechnician {

    String tech_id,tech_first_name,
            tech_last_name,tech_full_name,tech_profile_image;

    public String tech_id() {
        return tech_id;
    }
    public void tech_id(String tech_id) {
        this.tech_id = tech_id;
    }

    public String tech_first_name() {
        return tech_first_name;
    }
    public void tech_first_name(String tech_first_name) {
        this.tech_first_name = tech_first_name;
    }

    public String tech_last_name() {
        return tech_last_name;
    }
    public void tech_last_name(String tech_last_name) {
        this.tech_last_name = tech_last_name;
    }

    public String tech_full_name() {
        return tech_full_name;
    }
    public void tech_full_name(String tech_full_name) {
        this.tech_full_name = tech_full_name;
    }



    public String tech_profile_image() {
        return tech_profile_image;
    }
    public void tech_profile_image(String tech_profile_image) {
        this.tech_profile_image = tech_profile_image;
    }


}
