/*
 * Stand-in for the Firebase phone sign-in SDK's FirebaseAuth, which can't be had here.
 * signInWithCredential gives a completed real play-services Task: it succeeds only with the code
 * that PhoneAuthProvider.verifyPhoneNumber logged for that verification id, and then getCurrentUser()
 * returns that user for the rest of the process (kept in memory; there is no sign-out). Otherwise it
 * fails with FirebaseAuthInvalidCredentialsException. The Task delivers its listeners as the real
 * one does (activity-scoped listeners on the main looper).
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;
    private String languageCode;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        String phone = PhoneAuthProvider.phoneFor(credential);
        if (phone == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                    "The sms verification code used to create the phone auth credential is invalid."));
        }
        currentUser = new FirebaseUser(UUID.nameUUIDFromBytes(phone.getBytes(StandardCharsets.UTF_8)).toString());
        return Tasks.forResult(new AuthResult(currentUser));
    }
}
