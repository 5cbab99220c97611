/*
 * Stand-in for Firebase's instance-ID service (Google's push server cannot be reached here).
 * getInstance().getInstanceId() gives an already completed Task (the real play-services-tasks)
 * carrying this installation's token, so the app's own code sends it on to the library server.
 */
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        return Tasks.forResult((InstanceIdResult) () -> token);
    }
}
