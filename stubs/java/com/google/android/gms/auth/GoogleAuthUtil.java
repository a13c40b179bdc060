/*
 * Stand-in for Google's GoogleAuthUtil (play-services-auth): Google's token service can't be had
 * here. It issues a new OAuth token for the account and scope.
 */
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) {
            throw new GoogleAuthException("BadUsername");
        }
        return UUID.randomUUID().toString();
    }
}
