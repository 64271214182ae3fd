/*
 * Stand-in for the Firebase instance id SDK's InstanceIdResult, which can't be had here: the
 * device's token (see FirebaseInstanceId).
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
