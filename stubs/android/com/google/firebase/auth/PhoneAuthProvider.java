/*
 * Stand-in for the Firebase phone sign-in SDK (PhoneAuthProvider), which can't be had here.
 * No SMS is sent. verifyPhoneNumber makes a fresh random 6-digit code and a fresh verification id,
 * delivers the code as the SMS would by writing exactly this one line to android.util.Log:
 *     Log.i("PhoneAuthStandIn", "SMS code for " + phoneNumber + ": " + code)
 * (tag PhoneAuthStandIn, message "SMS code for <phone as passed>: <6 digits>"), and then calls
 * onCodeSent(verificationId, token) on the main looper. A number that is not "+" followed by
 * 8 to 15 digits (spaces, dashes and brackets ignored) gets onVerificationFailed with
 * FirebaseAuthInvalidCredentialsException instead. Codes are kept in memory for the process.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {

    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();
    private static final SecureRandom RANDOM = new SecureRandom();
    // verification id -> {phone number, code}
    private static final Map<String, String[]> SENT = new HashMap<>();

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks,
                                  ForceResendingToken forceResendingToken) {
        Handler main = new Handler(Looper.getMainLooper());
        String digits = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s\\-()]", "");
        if (!digits.matches("\\+[0-9]{8,15}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect: " + phoneNumber));
                }
            });
            return;
        }
        final String code = String.format("%06d", RANDOM.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (SENT) {
            SENT.put(verificationId, new String[]{digits, code});
        }
        Log.i("PhoneAuthStandIn", "SMS code for " + phoneNumber + ": " + code);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** The phone number the code was sent to, when the credential matches a sent code; else null. */
    static String phoneFor(PhoneAuthCredential credential) {
        synchronized (SENT) {
            String[] sent = SENT.get(credential.verificationId);
            return sent != null && sent[1].equals(credential.smsCode) ? sent[0] : null;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
