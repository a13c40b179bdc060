/* Stand-in for Google sign-in's GoogleSignInClient: Google's sign-in service can't be had here. */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import java.util.ArrayList;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The Google sign-in screen, told which scopes to ask for. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putStringArrayListExtra(GoogleSignIn.EXTRA_SCOPES, new ArrayList<>(options.scopes));
    }
}
