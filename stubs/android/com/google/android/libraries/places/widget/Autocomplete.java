/*
 * Stand-in for the Google Places SDK's Autocomplete, which can't be had here. IntentBuilder(...)
 * .build(context) gives an intent to the stand-in AutocompleteActivity (see there for what to
 * type); getPlaceFromIntent / getStatusFromIntent read its result.
 */
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

/**
 * IntentBuilder ignores its mode and field list here, unlike the Places SDK, which uses them to
 * pick the widget's look and to limit which place fields come back.
 */
public final class Autocomplete {

    static final String EXTRA_ID = "places_stand_in_id";
    static final String EXTRA_ADDRESS = "places_stand_in_address";
    static final String EXTRA_LAT = "places_stand_in_lat";
    static final String EXTRA_LNG = "places_stand_in_lng";
    static final String EXTRA_STATUS_CODE = "places_stand_in_status_code";
    static final String EXTRA_STATUS_MESSAGE = "places_stand_in_status_message";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_ID), intent.getStringExtra(EXTRA_ADDRESS),
                new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getIntExtra(EXTRA_STATUS_CODE, 0), intent.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
        }

        public Intent build(Context context) {
            return new Intent(context, AutocompleteActivity.class);
        }
    }
}
