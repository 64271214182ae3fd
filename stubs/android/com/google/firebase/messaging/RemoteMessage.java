/*
 * Stand-in for the Firebase messaging SDK's RemoteMessage, which can't be had here: a data message
 * over a Map<String,String>, built by the push host's caller. It has no sender, so getFrom() is null.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public String getFrom() {
        return null;
    }

    public Map<String, String> getData() {
        return data;
    }
}
