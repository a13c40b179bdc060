/*
 * Turns a push payload in JSON into system notifications. notificationDiggest checks the user's
 * master switch, picks an array key and a channel from the payload's "tipo", creates that channel
 * on API 26 and up, and hands each array item to one of three builders. Each builder filters by
 * the allowed-type set stored in default preferences, builds an Intent to MainActivity carrying
 * the game's idpartida, and posts the notification. Notification IDs differ by kind: one per game
 * for "suceso", one fixed ID for "mensaje", and tipo times 1000 plus the game for "notificacion".
 */
package com.wellatra.app;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmNotificationManager {

    Context context;
    private static final String TAG = "FcmNotificationManager";

    /**
     * Every "mensaje" notification is posted under this ID, so a new message replaces the one
     * shown before.
     */
    private static final int NOTIFICATION_ID = 1;
    private final String CHANNEL_ID_EVENT = "CHANNEL_ID_EVENT";
    private final String CHANNEL_ID_MESSAGE = "CHANNEL_ID_MESSAGE";
    private final String CHANNEL_ID_NOTIFICATION = "CHANNEL_ID_NOTIFICATION";
    private NotificationManager mNotificationManager;

    public FcmNotificationManager(Context context) {
        this.context = context;
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Does nothing below API 26, where channels do not exist; creating a channel with an ID that
     * already exists does not add a second one.
     */
    private void createNotificationChannel(String id, String channelName) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        NotificationChannel channel = NotificationChannelFactory.create(id, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        mNotificationManager.createNotificationChannel(channel);
    }

    /**
     * Expects an object with an integer "error", a string "tipo" and an array named after tipo. A
     * missing field throws JSONException, which is logged and drops the whole payload; a nonzero
     * error or an unknown tipo posts nothing.
     */
    void notificationDiggest(String json)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true, so notifications are shown until the user turns the setting off.
        boolean notifications = prefs.getBoolean("pref_notifications", true);

        if (notifications == false){
            Log.d(TAG, "Llegan notificaciones pero no las quiero");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(json);
            int error = jsonObject.getInt("error");
            String tipo = jsonObject.getString("tipo");

            if (error == 0) {
                String key = "";
                String channelId = "";
                int channelName = 0;

                // Maps tipo to its array key, channel ID and channel-name resource; an
                // unrecognized tipo keeps these defaults, and the next switch then skips it.
                switch (tipo){
                    case "suceso":
                        key = "sucesos";
                        channelId = CHANNEL_ID_EVENT;
                        channelName = R.string.channel_sucesos;
                        break;
                    case "mensaje":
                        key = "mensajes";
                        channelId = CHANNEL_ID_MESSAGE;
                        channelName = R.string.channel_mensajes;
                        break;
                    case "notificacion":
                        key = "notificaciones";
                        channelId = CHANNEL_ID_NOTIFICATION;
                        channelName = R.string.channel_notificaciones;
                        break;
                }

                switch (tipo){
                    case "mensaje":
                    case "notificacion":
                    case "suceso":
                            JSONArray jsonArray = jsonObject.getJSONArray(key);
                            // The channel is created once per payload, before the items, and even
                            // when the array is empty.
                            createNotificationChannel(channelId, context.getString(channelName));

                            // Each builder catches its own JSONException, so a malformed item is
                            // skipped and the loop goes on to the next one.
                            for (int i = 0 ; i < jsonArray.length() ; i++){
                                JSONObject jsonItem = jsonArray.getJSONObject(i);
                                switch (tipo){
                                    case "mensaje":
                                        sendNotificationMensaje(jsonItem);
                                        break;
                                    case "notificacion":
                                        sendNotificationNotificacion(jsonItem);
                                        break;
                                    case "suceso":
                                        sendNotificationSuceso(jsonItem);
                                        break;
                                }
                            }
                    break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNotificationSuceso(JSONObject item)
    {
        String suceso = null, tipo = null;
        // Read from preferences once per item; an empty set means every type is allowed.
        Set<String> types = getAllowedTypes();

        try {
            tipo = item.getString("tipo");
            if (!isAllowedNotification(types, tipo)){
                Log.d(TAG, "Tipo" + tipo + " no permitido");
                return;
            }

            // Resolves the item's tipo to a display text; an unknown tipo gives "", which leaves
            // the notification body empty.
            suceso = getSucesoById(tipo);

            Log.d(TAG, suceso);

            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("idpartida", item.getInt("partida"));

            Log.d(TAG, "Suceso recibido para idpartida" + item.getInt("partida") );

            // The request code is the notification ID, so CANCEL_CURRENT replaces only the
            // PendingIntent of the notification this one replaces. FLAG_IMMUTABLE is required from
            // API 31.
            PendingIntent pi = PendingIntent.getActivity(context, item.getInt("partida"), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_EVENT)
                    .setSmallIcon(R.drawable.ic_notification_event)
                    .setContentTitle("Empire Strike - " + item.getString("nombre_partida"))
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(suceso))
                    .setContentText(suceso)
                    .setAutoCancel(true);
            mBuilder.setContentIntent(pi);
            // The game ID is the notification ID, so a newer suceso for the same game replaces the
            // earlier one while different games get separate entries.
            mNotificationManager.notify(item.getInt("partida"), mBuilder.build());
        }catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNotificationMensaje(JSONObject item)
    {
        String titulo = null, mensaje = null;
        Set<String> types = getAllowedTypes();

        try {
            mensaje = item.getString("mensaje");
            String tipo = item.getString("tipo");

            if (!isAllowedNotification(types, tipo)){
                Log.d(TAG, "Tipo " + tipo + " (mensaje) no permitido");
                return;
            }

            // "titulo" is optional; when it is missing, the private-message string resource is
            // used instead.
            try {
                titulo = item.getString("titulo");
            } catch (JSONException e) {
                titulo = context.getString(R.string.private_msg);
            }

            Log.d(TAG, "Titulo: " + titulo);
            Log.d(TAG, "Mensaje: " + mensaje);

            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("idpartida", item.getInt("partida"));

            Log.d(TAG, "Mensaje recibido en idpartida" + item.getInt("partida") );

            // A fixed request code with CANCEL_CURRENT means each new message cancels the previous
            // message's PendingIntent, matching the shared notification ID below.
            PendingIntent pi = PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_MESSAGE)
                    .setSmallIcon(R.drawable.ic_notification_message)
                    .setContentTitle(titulo)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje))
                    .setContentText(mensaje);
            mBuilder.setContentIntent(pi);
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendNotificationNotificacion(JSONObject item)
    {
        String mensaje = null, titulo = null;
        String tipo;
        int notificationId = 0;
        Set<String> types = getAllowedTypes();

        try {
            tipo = item.getString("tipo");
            mensaje = item.getString("mensaje");
            titulo = item.getString("titulo");

            // The ID groups by tipo: tipo "3" alone gives 3000, and with partida 42 it becomes
            // 3042; tipo must parse as an integer.
            notificationId = Integer.parseInt(tipo) * 1000;

            if (!isAllowedNotification(types, tipo)){
                Log.d(TAG, "Tipo " + tipo + " no permitido");
                return;
            }

            Log.d(TAG, mensaje);

            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // isNull is true both when "partida" is absent and when it holds JSON null; then the
            // Intent has no idpartida and the ID stays tipo times 1000.
            if (!item.isNull("partida"))
            {
                intent.putExtra("idpartida", item.getInt("partida"));
                notificationId += item.getInt("partida");
                Log.d(TAG, "Suceso recibido para idpartida" + item.getInt("partida") );
            }

            PendingIntent pi = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, CHANNEL_ID_NOTIFICATION)
                    .setSmallIcon(R.drawable.ic_notification_event)
                    .setContentTitle(titulo)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(mensaje))
                    .setContentText(mensaje)
                    .setAutoCancel(true);
            mBuilder.setContentIntent(pi);
            mNotificationManager.notify(notificationId, mBuilder.build());
        } catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the stored set or, when the key was never written, an empty set, which
     * isAllowedNotification treats as allowing everything.
     */
    private Set<String> getAllowedTypes()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getStringSet("pref_notification_allowed", new HashSet<String>());
    }

    /**
     * Exact, case-sensitive match against each stored value; for example the set {"2","5"} lets
     * "5" through and blocks "3".
     */
    private boolean isAllowedNotification(Set<String> types, String compare)
    {
        if (types.size() != 0) {
            for (String type : types) {
                if (type.equals(compare)) {
                    return true;
                }
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Relies on the two resource arrays being parallel, returning the entry at the index where the
     * value matches: with values ["1","2"] and entries ["A","B"], "2" gives "B", and no match
     * gives "".
     */
    private String getSucesoById(String sucesoId)
    {
        Resources res = context.getResources();

        String[] sucesoIds = res.getStringArray(R.array.pref_notification_types_values);
        String[] sucesoValues = res.getStringArray(R.array.pref_notification_types_entries);

        for (int i = 0 ; i < sucesoIds.length ; i++) {
            if (sucesoIds[i].equals(sucesoId)){
                return sucesoValues[i];
            }
        }

        return "";
    }
}
