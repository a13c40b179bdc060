/*
 * Signs in with a Google account on behalf of any EmpireActivity passed to the constructor.
 * doInBackground takes the email, Google id and OAuth scope, gets an access token through
 * GoogleAuthUtil, and posts it with device_id, id_google and email to the server. A JSON reply
 * with error 0 stores idusu, key, nick and id_google in the shared preferences, starts
 * MainActivity and finishes the attached activity. A non-zero error puts the server's msg in a
 * toast once the progress dialog is dismissed. When Google needs the user's consent, the consent
 * screen is started and no request is sent.
 */
package com.wellatra.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

class LoginGoogleTask extends AsyncTask<String,Integer,Double> {
    private ProgressDialog pDialog;
    private Integer error;
    private String error_msg;
    /**
     * Supplies the context for the dialog, preferences and toasts, and is the activity that gets
     * finished on success.
     */
    private EmpireActivity attachedActivity;

    LoginGoogleTask(EmpireActivity a) {
        attachedActivity = a;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        error = 0;
        pDialog = new ProgressDialog(attachedActivity);
        pDialog.setMessage(attachedActivity.getString(R.string.accediendo));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    @Override
    protected Double doInBackground(String... params){

        // Callers must pass three strings in the order email, Google id, scope.
        postData(params[0],params[1], params[2]);
        return null;
    }

    @Override
    protected void onPostExecute(Double result){
        pDialog.dismiss();
        if(error > 0)
            Toast.makeText(attachedActivity.getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
    }

    private void postData(String email, String idGoogle, String scope) {

        final OkHttpClient client = new OkHttpClient();
        try {
            // getToken blocks and can throw for missing consent, network failure or auth failure;
            // every one of these is caught below, with error left at 0.
            String token = GoogleAuthUtil.getToken(attachedActivity.getApplicationContext(), email, scope);

            RequestBody formBody = new FormBody.Builder()
                    .add("device_id",EmpireActivity.device_id)
                    .add("access_token", token)
                    .add("id_google", idGoogle)
                    .add("email", email)
                    .build();
            Request request = new Request.Builder()
                    .url("https://app.game.example/app/login_google.php")
                    .post(formBody)
                    .build();

            Response response = client.newCall(request).execute();
            String json = response.body().string();
            // The response carries the session key, so only its size is logged
            Log.d("Read from server", json.length() + " chars");
            try {
                JSONObject jsonRootObject = new JSONObject(json);
                error = jsonRootObject.getInt("error");
                if(error == 0) {
                    int idusu = jsonRootObject.getInt("idusu");
                    String key = jsonRootObject.getString("key");
                    String nick = jsonRootObject.getString("nick");
                    SharedPreferences EmpireSession = attachedActivity.getSharedPreferences(EmpireActivity.PREFS_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = EmpireSession.edit();

                    editor.putInt("idusu", idusu);
                    editor.putString("key", key);
                    editor.putString("nick", nick);
                    // Unlike the password login, the Google id is stored as well.
                    editor.putString("id_google", idGoogle);
                    editor.commit();

                    Intent mainTableIntent = new Intent(attachedActivity.getApplicationContext(), MainActivity.class);
                    attachedActivity.startActivityForResult(mainTableIntent, 0);
                    attachedActivity.finish();
                }
                else{
                    error_msg =jsonRootObject.getString("msg");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (UserRecoverableAuthException e) {
            e.printStackTrace();
            // The user must grant consent first. The result arrives in attachedActivity's
            // onActivityResult with request code StartScreen.AUTH_CODE_REQUEST_CODE, and error
            // stays 0, so no toast appears.
            attachedActivity.startActivityForResult(e.getIntent(), StartScreen.AUTH_CODE_REQUEST_CODE);
        }
        catch (IOException e) {
            e.printStackTrace();
        } catch (GoogleAuthException e) {
            e.printStackTrace();
        }
    }
}
