/*
 * Stand-in for the Google Places SDK's Places, which can't be had here. Nothing is looked up
 * online; initialize only records that it was called (the key is not used).
 */
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    private static boolean initialized;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
