/* Stand-in for the Facebook login SDK's LoginManager: Facebook sign-in can't be had here. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Forgets the signed-in user. */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
