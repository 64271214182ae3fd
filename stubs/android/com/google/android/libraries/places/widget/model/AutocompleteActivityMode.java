/*
 * Stand-in for the Google Places SDK's AutocompleteActivityMode, which can't be had here. The
 * stand-in AutocompleteActivity looks the same in every mode.
 */
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode { FULLSCREEN }
