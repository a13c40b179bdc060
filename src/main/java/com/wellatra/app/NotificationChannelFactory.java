/*
 * Builds a NotificationChannel; call it only on API 26 or later.
 */
package com.wellatra.app;

import android.app.NotificationChannel;

public final class NotificationChannelFactory {

    public static NotificationChannel create(String id, CharSequence name, int importance){
        return new NotificationChannel(id, name , importance);
    }
}
