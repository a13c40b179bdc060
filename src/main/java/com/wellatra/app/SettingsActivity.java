package com.wellatra.app;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Notification settings, kept in the default shared preferences that FcmNotificationManager reads:
 * pref_notifications (on/off) and pref_notification_allowed (the types let through).
 */
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
