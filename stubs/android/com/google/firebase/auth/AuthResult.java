/*
 * Stand-in for the Firebase phone sign-in SDK's AuthResult, which can't be had here: the result of
 * a successful FirebaseAuth.signInWithCredential.
 */
package com.google.firebase.auth;

public class AuthResult {

    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
