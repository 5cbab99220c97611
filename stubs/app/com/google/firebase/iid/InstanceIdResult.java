/*
 * Stand-in for Firebase's instance-ID result (Google's push service cannot be reached here):
 * only the token, which the app sends to the library server.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    String getToken();
}
