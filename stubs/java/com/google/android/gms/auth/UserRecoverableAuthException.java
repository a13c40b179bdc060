/* Stand-in for Google's UserRecoverableAuthException (play-services-auth): not served here. */
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {
    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    /** The screen where the user grants consent. */
    public Intent getIntent() {
        return intent;
    }
}
