/*
 * Stand-in for the Firebase phone sign-in SDK's PhoneAuthCredential, which can't be had here:
 * a verification id with the code typed for it (see PhoneAuthProvider).
 */
package com.google.firebase.auth;

public class PhoneAuthCredential {

    final String verificationId;
    final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }
}
