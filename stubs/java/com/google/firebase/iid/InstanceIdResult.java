/* Stand-in for FirebaseInstanceId's InstanceIdResult: its token only comes from Google's servers. */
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
