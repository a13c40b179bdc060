/* Stand-in for Google Play Games' Games: Google's games service can't be had here. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Scope;

public final class Games {
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }
}
