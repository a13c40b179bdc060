/*
 * Stand-in for the Facebook login SDK's CallbackManager: Facebook sign-in can't be had here.
 * It hands the result of the Facebook sign-in screen to the callback registered for its request.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager {
    /** Extras of the sign-in screen's result: the token and the Facebook user id. */
    public static final String EXTRA_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_ERROR = "error";

    private final Map<Integer, FacebookCallback<com.facebook.login.LoginResult>> callbacks = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, FacebookCallback<com.facebook.login.LoginResult> callback) {
        callbacks.put(requestCode, callback);
    }

    /** Returns false for a request that no callback waits for. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        FacebookCallback<com.facebook.login.LoginResult> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_TOKEN) != null) {
            AccessToken token = new AccessToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_USER_ID));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new com.facebook.login.LoginResult(token));
        } else {
            callback.onError(new FacebookException(data == null ? "No result" : data.getStringExtra(EXTRA_ERROR)));
        }
        return true;
    }
}
