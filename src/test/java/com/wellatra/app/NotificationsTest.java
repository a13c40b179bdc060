/*
 * Tests push notifications from arrival to tap. push finds the messaging service through the
 * manifest and hands it a data message, and the posted notifications are read from Robolectric's
 * NotificationManager shadow. It covers the three message kinds, failed or unknown payloads, the
 * settings switch and type filter, and how the push token is registered on opening and dropped on
 * logout.
 */
package com.wellatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.MultiSelectListPreference;
import android.preference.SwitchPreference;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNotificationManager;

public class NotificationsTest extends AppTest {
    /**
     * Two events, of types 1 and 3, for games 7 and 8; the tests find them under notification ids
     * 7 and 8.
     */
    private static final String SUCESOS = "{\"error\":0,\"tipo\":\"suceso\",\"sucesos\":["
            + "{\"tipo\":\"1\",\"partida\":7,\"nombre_partida\":\"Bruma\"},{\"tipo\":\"3\",\"partida\":8,\"nombre_partida\":\"Cenit\"}]}";

    /**
     * Taken from the same application as app, so it sees the notifications this test's service
     * posts.
     */
    private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

    /** Delivers a data message to the service that the manifest declares for it. */
    private void push(String json) throws Exception {
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // Resolving MESSAGING_EVENT against this package checks that the manifest declares the
        // service, not only that the class exists.
        String service = app.getPackageManager().resolveService(event, 0).serviceInfo.name;
        // create() runs the service's onCreate before the message is delivered.
        Robolectric.buildService(Class.forName(service).asSubclass(FirebaseMessagingService.class)).create().get()
                .onMessageReceived(new RemoteMessage.Builder("app@fcm.example").addData("message", json).build());
    }

    private static void assertShown(Notification notification, String channel, String title, String text, int idpartida) {
        assertEquals(channel, notification.getChannelId());
        assertEquals(title, notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        // A cancelled PendingIntent would open nothing when tapped.
        assertFalse(shadowOf(notification.contentIntent).isCanceled());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // A tap goes through MainActivity carrying the game id, not straight to a game screen.
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(idpartida, tap.getIntExtra("idpartida", 0));
    }

    @Test
    public void eachPushItemBecomesANotificationThatOpensItsGame() throws Exception {
        push(SUCESOS);
        push("{\"error\":0,\"tipo\":\"mensaje\",\"mensajes\":[{\"tipo\":\"4\",\"mensaje\":\"Hola\",\"partida\":7}]}");
        push("{\"error\":0,\"tipo\":\"notificacion\",\"notificaciones\":"
                + "[{\"tipo\":\"6\",\"titulo\":\"Aviso\",\"mensaje\":\"Nuevo día\",\"partida\":7}]}");
        // Two events, one private message and one notification make four.
        assertEquals(4, notifications.size());
        assertShown(notifications.getNotification(7), "CHANNEL_ID_EVENT", "Empire Strike - Bruma", "Ataque recibido", 7);
        assertShown(notifications.getNotification(8), "CHANNEL_ID_EVENT", "Empire Strike - Cenit", "Construcción terminada", 8);
        // Events are keyed by their game id, while the private message here uses id 1 and the type
        // 6 notification for game 7 uses id 6007.
        assertShown(notifications.getNotification(1), "CHANNEL_ID_MESSAGE", "Mensaje privado", "Hola", 7);
        assertShown(notifications.getNotification(6007), "CHANNEL_ID_NOTIFICATION", "Aviso", "Nuevo día", 7);

        // The tap is followed with a session and an empire in game 7 in place.
        int idusu = signIn();
        server.addGame(7, "Bruma", 1, 12);
        server.addEmpire(7, idusu, "Norte");
        Intent tap = shadowOf(notifications.getNotification(7).contentIntent).getSavedIntent();
        // MainActivity forwards the tap to SelectGame, which opens the game page for id 7 because
        // this account has an empire there.
        Intent select = shadowOf(open(MainActivity.class, tap)).getNextStartedActivity();
        assertEquals(SelectGame.class.getName(), select.getComponent().getClassName());
        Intent game = shadowOf(open(SelectGame.class, select)).getNextStartedActivity();
        assertEquals(WebViewEmpire.class.getName(), game.getComponent().getClassName());
        assertEquals(7, game.getIntExtra("idpartida", 0));
    }

    @Test
    public void aFailedOrUnknownPushShowsNothing() throws Exception {
        // A nonzero error and an unknown tipo each produce no notification.
        push(SUCESOS.replace("\"error\":0", "\"error\":1"));
        push(SUCESOS.replace("\"tipo\":\"suceso\"", "\"tipo\":\"otro\""));
        assertEquals(0, notifications.size());
    }

    @Test
    public void settingsTurnNotificationsOffOrLetOnlyChosenTypesThrough() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class);
        SwitchPreference enabled = (SwitchPreference) settings.findPreference("pref_notifications");
        // The switch starts checked, so notifications are on by default.
        assertTrue(enabled.isChecked());
        enabled.setChecked(false);
        push(SUCESOS);
        assertEquals(0, notifications.size());

        enabled.setChecked(true);
        ((MultiSelectListPreference) settings.findPreference("pref_notification_allowed")).setValues(Collections.singleton("3"));
        push(SUCESOS);
        assertEquals(1, notifications.size());
        assertEquals("Construcción terminada", notifications.getNotification(8).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void mainActivityRegistersThePushTokenAndLogoutDropsIt() {
        int idusu = signIn();
        open(MainActivity.class);
        // Token registration runs as background work whose result is posted to the main looper.
        idle();
        // The token is stored in its own preferences file, apart from the session.
        String token = app.getSharedPreferences("prefsEmpireGCM", 0).getString("registration_id", "");
        assertFalse(token.isEmpty());
        assertEquals(idusu, (int) server.pushTokens.get(token));

        // Logging out from SelectGame's menu also removes the token on the server.
        open(SelectGame.class).onOptionsItemSelected(new RoboMenuItem(R.id.action_logout));
        idle();
        assertTrue(server.pushTokens.isEmpty());
    }
}
