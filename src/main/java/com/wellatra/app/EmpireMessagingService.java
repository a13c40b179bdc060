package com.wellatra.app;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives the push messages. The JSON text of each data message, in its "message" field, goes to
 * FcmNotificationManager.
 */
public class EmpireMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String json = remoteMessage.getData().get("message");
        if (json != null) {
            new FcmNotificationManager(this).notificationDiggest(json);
        }
    }
}
