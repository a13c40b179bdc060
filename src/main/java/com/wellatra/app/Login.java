/*
 * Shows the email-and-password sign-in screen, or skips it when a non-zero user id is already
 * stored in the PREFS_NAME preferences. Tapping the login button checks that both fields are
 * non-empty, then runs LoginTask, which posts email, password and device_id to the server off the
 * main thread. If the JSON reply has an error value of 0, the task saves idusu, key and nick to
 * the same preferences, opens MainActivity and closes this screen; otherwise onPostExecute shows
 * the server's msg in a toast. Two other buttons open the password-recovery and new-user pages in
 * a browser.
 */
package com.wellatra.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends EmpireActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing "idusu" reads as 0, meaning no stored user.
        SharedPreferences EmpireSession = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        int idusu = EmpireSession.getInt("idusu",0);

        // A stored id such as 42 means a session already exists, so MainActivity is opened and
        // this activity is finished.
        if(idusu != 0) {
            Intent mainScreen = new Intent(this, MainActivity.class);
            startActivityForResult(mainScreen, 0);
            finish();
        }

        setContentView(R.layout.login);
        Button acceder = findViewById(R.id.login);
        acceder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String email = (((EditText) findViewById(R.id.email)).getText().toString());
                String pass = (((EditText) findViewById(R.id.pword)).getText().toString());

                // Email is checked before password, so when both are empty only the email error
                // appears.
                if(email.equals(""))
                    Toast.makeText(getApplicationContext(), R.string.form_email_error, Toast.LENGTH_SHORT).show();
                else if(pass.equals(""))
                    Toast.makeText(getApplicationContext(), R.string.form_pass_error, Toast.LENGTH_SHORT).show();
                else {
                    // Email and password reach doInBackground as params[0] and params[1], in that
                    // order.
                    new LoginTask().execute(email, pass);
                }
            }
        });

        Button recuperarclave = findViewById(R.id.passres);
        recuperarclave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // ACTION_VIEW with an https Uri hands the page to whichever app handles web links.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game.example/recuperarclave.php"));
                startActivity(intent);
            }
        });

        Button nuevo_usuario = findViewById(R.id.new_user);
        nuevo_usuario.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.game.example/nuevo_usuario.php"));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs the login request on a background thread while a blocking progress dialog is shown. The
     * dialog is created in onPreExecute and dismissed in onPostExecute, and error and error_msg
     * carry the server outcome from the background step to the UI step.
     */
    private class LoginTask extends AsyncTask<String,Integer,Double> {
        private ProgressDialog pDialog;
        /**
         * Server error code: 0 means success, and any value above 0 makes onPostExecute show
         * error_msg.
         */
        private Integer error;
        private String error_msg;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Starts at 0, so if the request or parsing fails before an error value is read, the
            // error > 0 check has a value to unbox and no toast is shown.
            error = 0;
            pDialog = new ProgressDialog(Login.this);
            pDialog.setMessage(getString(R.string.accediendo));
            // Not cancelable, so the user cannot dismiss it while the request is in flight.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected Double doInBackground(String... params){
            postData(params[0],params[1]);
            // The Double result is not used; the outcome travels through error and error_msg
            // instead.
            return null;
        }

        @Override
        protected void onPostExecute(Double result){
            pDialog.dismiss();
            // Only a positive error produces a toast.
            if(error > 0)
                Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
        }

        public void postData(String email, String password) {

            final OkHttpClient client = new OkHttpClient();
            try {
                // The fields are posted as a URL-encoded form; device_id is the same static value
                // that LoginGoogleTask reads as EmpireActivity.device_id.
                RequestBody formBody = new FormBody.Builder()
                        .add("email", email)
                        .add("pass", password)
                        .add("device_id",device_id)
                        .build();
                Request request = new Request.Builder()
                        .url("https://app.game.example/app/login.php")
                        .post(formBody)
                        .build();

                // execute() blocks until the server answers, which is why this code runs in
                // doInBackground rather than on the main thread.
                Response response = client.newCall(request).execute();
                String json = response.body().string();
                // The response carries the session key, so only its size is logged
                Log.d("Read from server", json.length() + " chars");
                try {
                    JSONObject jsonRootObject = new JSONObject(json);
                    // getInt throws JSONException when "error" is missing or not a number; in that
                    // case error stays 0 and no toast appears.
                    error = jsonRootObject.getInt("error");
                    if(error == 0) {
                        int idusu = jsonRootObject.getInt("idusu");
                        String key = jsonRootObject.getString("key");
                        String nick = jsonRootObject.getString("nick");
                        SharedPreferences EmpireSession = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        SharedPreferences.Editor editor = EmpireSession.edit();

                        editor.putInt("idusu", idusu);
                        editor.putString("key", key);
                        editor.putString("nick", nick);
                        // commit() writes synchronously, so the session values are stored before
                        // MainActivity is launched.
                        editor.commit();


                        Intent mainTableIntent = new Intent(getApplicationContext(), MainActivity.class);
                        startActivityForResult(mainTableIntent, 0);
                        // EMPIRE_RESULT_OK goes back to whichever activity started Login.
                        setResult(EMPIRE_RESULT_OK);
                        finish();
                    }
                    else{
                        // On failure, the server's "msg" text becomes the toast that onPostExecute
                        // shows.
                        error_msg =jsonRootObject.getString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
