/*
 * Stand-in for the Firebase phone sign-in SDK's FirebaseAuthInvalidCredentialsException, which
 * can't be had here: a malformed phone number or a wrong code. FirebaseException is the real one.
 */
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
