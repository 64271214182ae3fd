/*
 * Stand-in for the Firebase instance id SDK, which can't be had here. The token is made on the
 * device (a random UUID) the first time it is asked for and kept for the rest of the process;
 * getInstanceId() is a completed real play-services Task holding it, getToken() the same token.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String TOKEN = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult(new InstanceIdResult(TOKEN));
    }

    public String getToken() {
        return TOKEN;
    }
}
