/* Stand-in for Google's GoogleAuthException (play-services-auth): not served here. */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
