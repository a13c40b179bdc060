/*
 * Base activity that restores a saved session (idusu, key and the stored tokens) from preferences
 * in onCreate and sends it with each server call. EmpireTask carries each call: it shows a shared
 * progress dialog, adds idusu, key and device_id to the request's parameters, POSTs them as a form
 * to URL_SERVER plus a relative path, and parses the reply as JSON. A reply whose "error" is above
 * zero is shown as a toast; otherwise the task's listener, if there is one, gets the object.
 * FCMEmpire fetches the push token, keeps it in its own preferences file and registers it through
 * an EmpireTask, and logout reads it back to tell the server.
 */
package com.wellatra.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wellatra.app.util.URLWithParams;
import com.facebook.login.LoginManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class EmpireActivity extends AppCompatActivity {

    /**
     * Loaded from the PREFS_NAME file in onCreate; 0 and "" are the values used when no session is
     * stored.
     */
    protected int idusu = 0;
    protected String key = "";
    protected String fb_access_token = "";
    protected String id_google = "";
    protected Boolean googlePlayActive = false;
    protected static final int EMPIRE_RESULT_OK = 666;
    protected FirebaseAnalytics mFirebaseAnalytics;

    public static final String URL_SERVER = "https://app.sample-host.example/";
    public static final String PREFS_NAME = "EmpireSession";
    /**
     * Static, so it points at the dialog of the most recently started EmpireTask across all
     * instances; onPause dismisses whichever dialog it refers to.
     */
    public static ProgressDialog pDialog;

    /**
     * Cached across instances once getDeviceId has run; onCreate fills it before any EmpireTask
     * reads it in doInBackground.
     */
    protected static String device_id;
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    /**
     * Callback for EmpireTask, run on the main thread from onPostExecute; the object is null when
     * the request failed or the reply could not be parsed.
     */
    public interface GetJSONListener {
        void onRemoteCallComplete(JSONObject jsonFromNet);
    }

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Keys that are missing fall back to the defaults given here, which leaves the fields in
        // the "no session" state.
        SharedPreferences settings = getSharedPreferences(EmpireActivity.PREFS_NAME, MODE_PRIVATE);
        this.idusu = settings.getInt("idusu", 0);
        this.key = settings.getString("key", "");
        this.fb_access_token = settings.getString("fb_access_token", "");
        this.id_google = settings.getString("id_google", "");
        device_id = getDeviceId(this);
    }

    @Override
    protected void onPause(){
        super.onPause();

        // Dismissing here keeps a dialog from outliving the activity when a task is still running
        // as the user leaves.
        if (pDialog!=null) {
            pDialog.dismiss();
        }
    }

    /**
     * Opens SelectGame with the given idpartida and finishes this activity, so Back does not
     * return here; the no-argument overload passes 0.
     */
    public void partidas(int idpartida){
        Intent intent = new Intent(this, SelectGame.class);
        intent.putExtra("idpartida", idpartida);
        startActivityForResult(intent, 0);
        finish();
    }

    public void partidas(){
        partidas(0);
    }

    public void logout(){
        SharedPreferences settings = getSharedPreferences(EmpireActivity.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        LoginManager.getInstance().logOut();

        // Clearing the session file does not change the idusu and key already held in the fields,
        // so the logout request below still carries them.
        editor.clear();
        editor.apply();

        Context context = getApplicationContext();
        // The token lives in FCMEmpire's separate preferences file, which editor.clear() above
        // does not touch; "" is sent when none was stored.
        String regid = new FCMEmpire(context).getRegistrationId(context);

        URLWithParams u = new URLWithParams();
        u.add("gcm_reg_id", regid);
        u.setUrl("app/logout.php");

        // Navigation to MainActivity happens only after the server replies without an error above
        // zero; on such an error EmpireTask shows the toast and this callback is not run.
        class LogoutCallback implements GetJSONListener
        {
            public void onRemoteCallComplete(JSONObject json){
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                startActivityForResult(intent, 0);
                finish();
            }
        }

        LogoutCallback listener = new LogoutCallback();

        EmpireActivity.EmpireTask get = new EmpireActivity.EmpireTask(listener);
        // Runs asynchronously, so the analytics event below is logged before the request
        // completes.
        get.execute(u);

        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("logout", bundle);
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){
        // The two checks are independent, and the superclass still handles the item afterwards.
        int id = item.getItemId();

        if (id == R.id.action_settings){
            startActivityForResult(new Intent(getApplicationContext(), SettingsActivity.class), 0);
        }

        if (id == R.id.action_logout){
            logout();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Only an exact SUCCESS counts; any other status, including ones that need an update or user
     * action, returns false.
     */
    public boolean checkPlayServices() {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        return status == ConnectionResult.SUCCESS;
    }

    /**
     * Synchronized so concurrent first calls cannot create two different IDs. A UUID is generated
     * only when none is stored and is committed synchronously, so later calls, even after a
     * restart, return the same value.
     */
    synchronized public static String getDeviceId(Context context) {
        if (device_id == null) {
            SharedPreferences sharedPrefs = context.getSharedPreferences( PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            device_id = sharedPrefs.getString(PREF_UNIQUE_ID, null);
            if (device_id == null) {
                device_id = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString(PREF_UNIQUE_ID, device_id);
                editor.commit();
            }
        }
        return device_id;
    }

    /**
     * Each instance can run once, as AsyncTask requires; the listener-less constructor is used
     * where only the server-side effect matters.
     */
    protected class EmpireTask extends AsyncTask<URLWithParams, Integer, JSONObject>
    {
        private EmpireActivity.GetJSONListener listener;
        private Integer error;
        private String error_msg;
        /** This task's own dialog, as pDialog may already hold a newer task's. */
        private ProgressDialog dialog;

        public EmpireTask(EmpireActivity.GetJSONListener listener) {
            this.listener = listener;
        }

        public EmpireTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Reset on each run; it stays 0 when the request or the JSON parsing fails, since only
            // a successful parse assigns it.
            error = 0;
            // Skips the dialog when the activity is already finishing.
            if (!isFinishing()) {
                dialog = pDialog = new ProgressDialog(EmpireActivity.this);
                pDialog.setMessage(getString(R.string.cargando));
                pDialog.setCancelable(false);
                pDialog.show();
            }
        }

        @Override
        protected JSONObject doInBackground (URLWithParams...u){
            u[0].add("idusu", Integer.toString(idusu));
            u[0].add("key", key);
            u[0].add("device_id", device_id);

            return postData(u[0].getUrl(), u[0].getParams());
        }

        /**
         * Blocking, so it must run off the main thread, as it does from doInBackground. Returns
         * the parsed reply, or null when the call throws an IOException, the body is not JSON, or
         * it has no integer "error" field; it also sets error and, for a nonzero error with a
         * "msg" field, error_msg.
         */
        public JSONObject postData(String url, List<Pair<String, String>> post_values)
        {
            OkHttpClient client = new OkHttpClient();
            String url_full = URL_SERVER + url;

            try {
                FormBody.Builder formBuilder = new FormBody.Builder();

                int vsize = post_values.size();
                for (int i = 0; i < vsize; i++) {
                    formBuilder.add(post_values.get(i).first, post_values.get(i).second);
                }

                FormBody formBody = formBuilder.build();

                final Request request = new Request.Builder()
                        .url(url_full)
                        .post(formBody)
                        .build();

                okhttp3.Response response = client.newCall(request).execute();

                String jsonData = response.body().string();

                Log.d("Read from server", jsonData);

                try {
                    JSONObject Jobject = new JSONObject(jsonData);
                    // getInt throws JSONException when "error" is absent or not a number, which
                    // takes the null return below.
                    error = Jobject.getInt("error");

                    if (error != 0 && Jobject.has("msg")){
                        error_msg = Jobject.getString("msg");
                    }

                    return Jobject;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute (JSONObject json){
            // A task started on a finishing activity has no dialog.
            if (dialog != null) {
                dialog.dismiss();
            }

            // Only positive codes produce a toast; 0 and negative codes, including a null result
            // from a failed request, go to the listener when one is set.
            if (error > 0){
                Context context = getApplicationContext();
                Toast toast = Toast.makeText(context, error_msg, Toast.LENGTH_LONG);
                toast.show();
            } else if (listener != null) {
                this.listener.onRemoteCallComplete(json);
            }
        }
    }

    /**
     * Inner class, so it needs an EmpireActivity instance, and the EmpireTask it starts shows its
     * progress dialog on that activity.
     */
    public class FCMEmpire {

        private final String TAG = "FCMEmpire";
        private final String PROPERTY_REG_ID = "registration_id";
        private final String PREFS_GCM = "prefsEmpireGCM";
        Context context;

        FCMEmpire(Context context)
        {
            this.context = context;
        }

        /**
         * Returns "" rather than null when no token has been stored; the context argument, not the
         * field, selects the preferences.
         */
        public String getRegistrationId(Context context) {
            final SharedPreferences prefs = getGCMPreferences(context);
            String registrationId = prefs.getString(PROPERTY_REG_ID, "");
            if (registrationId.isEmpty()) {
                Log.d(TAG, "Registration not found.");
                return "";
            }
            return registrationId;
        }

        private SharedPreferences getGCMPreferences(Context context) {
            return context.getSharedPreferences(PREFS_GCM, Context.MODE_PRIVATE);
        }

        /**
         * Asynchronous: the token is stored and sent only when the task succeeds; on failure it is
         * logged and nothing is stored or sent.
         */
        public void requestAndSaveToken() {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }
                    // Get new FCM Instance ID token
                    String token = task.getResult().getToken();
                    Log.d(TAG, "Token: " + token);
                    storeRegistrationId(context, token);
                    sendRegistrationIdToBackend(token);
                }
            });
        }

        private void storeRegistrationId(Context context, String token) {
            final SharedPreferences prefs = getGCMPreferences(context);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(PROPERTY_REG_ID, token);
            // commit writes synchronously, so the token is on disk before the backend request
            // starts.
            editor.commit();
        }

        private void sendRegistrationIdToBackend(String token) {
            URLWithParams u = new URLWithParams();
            u.add("gcm_reg_id", token);
            u.setUrl("app/register_reg_id.php");

            // No listener: a server error still shows a toast through onPostExecute, while a
            // success has no further effect.
            EmpireActivity.EmpireTask get = new EmpireActivity.EmpireTask();
            get.execute(u);
        }
    }
}
