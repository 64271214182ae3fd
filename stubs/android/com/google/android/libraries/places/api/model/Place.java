/*
 * Stand-in for the Google Places SDK's Place, which can't be had here: the place that the stand-in
 * AutocompleteActivity makes from what was typed. Only the fields the app asks for exist (ID,
 * ADDRESS, LAT_LNG); NAME is never asked for, so getName() is null, as with the real SDK.
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    public enum Field { ID, ADDRESS, LAT_LNG }

    private final String id;
    private final String address;
    private final LatLng latLng;

    public Place(String id, String address, LatLng latLng) {
        this.id = id;
        this.address = address;
        this.latLng = latLng;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return null;
    }

    public String getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
