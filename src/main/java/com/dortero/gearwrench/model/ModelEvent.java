/*
 * Holds one event's title, date and time parts, description, location and image as strings,
 * together with a list of its comments. Scalar fields follow a getter and setter pair sharing one
 * name; the comment list has two setters that differ by argument type.
 */
package com.dortero.gearwrench.model;

import java.util.ArrayList;

public class ModelEvent {

    String id,
            event_title,
            event_date,
            event_time,
            event_desc,
            event_datetime,
            event_datetime_ago,
            event_location,
            event_image;

    /**
     * Starts as an empty list, so a new event can receive comments through the single-item
     * overload without any setup.
     */
    ArrayList<ModelComments> comment_list = new ArrayList<>();

    public ArrayList<ModelComments> comment_list() {
        return comment_list;
    }

    /**
     * Stores the caller's own list reference, so later appends through the other overload change
     * that caller's list too; passing null makes those appends throw NullPointerException.
     */
    public void comment_list(ArrayList<ModelComments> t) {
        this.comment_list = t;
    }


    /**
     * Appends one comment to whichever list is current, the initial empty one or one supplied
     * through the list overload.
     */
    public void comment_list(ModelComments t) {
        this.comment_list.add(t);
    }



    public String id() {
        return id;
    }

    public void id(String id) {
        this.id = id;
    }


    public String event_title() {
        return event_title;
    }

    public void event_title(String event_title) {
        this.event_title = event_title;
    }


    public String event_date() {
        return event_date;
    }

    public void event_date(String event_date) {
        this.event_date = event_date;
    }


    public String event_time() {
        return event_time;
    }

    public void event_time(String event_time) {
        this.event_time = event_time;
    }


    public String event_desc() {
        return event_desc;
    }

    public void event_desc(String event_desc) {
        this.event_desc = event_desc;
    }


    public String event_datetime() {
        return event_datetime;
    }

    public void event_datetime(String event_datetime) {
        this.event_datetime = event_datetime;
    }


    public String event_datetime_ago() {
        return event_datetime_ago;
    }

    public void event_datetime_ago(String event_datetime_ago) {
        this.event_datetime_ago = event_datetime_ago;
    }


    public String event_location() {
        return event_location;
    }

    public void event_location(String event_location) {
        this.event_location = event_location;
    }


    public String event_image() {
        return event_image;
    }

    public void event_image(String event_image) {
        this.event_image = event_image;
    }
}
