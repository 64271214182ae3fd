/*
 * Stand-in for the Firebase phone sign-in SDK's FirebaseUser, which can't be had here. The uid is
 * derived from the phone number, so one number always signs in as the same user.
 */
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
