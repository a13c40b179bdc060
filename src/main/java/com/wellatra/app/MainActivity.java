/*
 * Serves as the hub after sign-in. It clears posted notifications and sends users without a stored
 * session to StartScreen; otherwise it requests an FCM token through FCMEmpire. When
 * googlePlayActive is set, it uses the last signed-in Google account or starts the Google sign-in
 * flow, and a known account is then linked through linkGoogleAccount. onActivityResult handles the
 * sign-in reply and falls back to Login when the user does not sign in. The idpartida extra, 0
 * when absent, is passed to partidas.
 */
package com.wellatra.app;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.wellatra.app.util.URLWithParams;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.Games;

import org.json.JSONObject;

public class MainActivity extends EmpireActivity{
    Context context;

    /**
     * Request code that ties the sign-in intent to its branch in onActivityResult.
     */
    private static int RC_SIGN_IN = 9001;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        int idpartida = 0;
        context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted on launch; onResume repeats this each time
        // the screen comes back.
        notificationManager.cancelAll();

        // A user id of 0 or an empty key counts as having no session.
        if (idusu == 0 || key.equals("")) {
            Intent initIntent = new Intent(MainActivity.this, StartScreen.class);
            startActivityForResult(initIntent, 0);
            finish();
            // The return stops the FCM, Google sign-in and partidas steps from running for a
            // signed-out user.
            return;
        }

        FCMEmpire fcm = new FCMEmpire(context);
        fcm.requestAndSaveToken();

        if (googlePlayActive) {
            // Asks for the games scope, the email scope and the account email.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                    .requestScopes(Games.SCOPE_GAMES, new Scope("https://www.googleapis.com/auth/userinfo.email"))
                    .requestEmail()
                    .build();

            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(MainActivity.this, gso);

            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
            // A null account means there was no earlier sign-in, so the interactive flow is
            // started and its reply arrives in onActivityResult with RC_SIGN_IN.
            if (account != null) {
                Log.d("Game","El usuario se ha conectado a Google Play");
                linkGoogleAccount(account);
            } else {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                startActivityForResult(signInIntent, RC_SIGN_IN);
            }
        }

        Bundle extras = getIntent().getExtras();
        if(extras != null)
        {
            // getInt returns 0 when the key is absent, so 0 stands for no particular game.
            idpartida = extras.getInt("idpartida");
            Log.d("Partidas", "Intent de partidas con idpartida = " + idpartida);
        }


        partidas(idpartida);
    }

    private void linkGoogleAccount(GoogleSignInAccount acct) {
        String g_id = acct.getId();

        // Only the first Google account seen is stored and sent to the server; a different account
        // later on is only logged. For example, an empty stored id and account "123" saves "123"
        // and posts it to app/asociar_google.php.
        if (id_google.equals("")) {
            id_google = g_id;
            SharedPreferences EmpireSession = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = EmpireSession.edit();
            editor.putString("id_google", id_google);
            editor.commit();
            Log.d("G", "Asocio id_google = " + g_id + " porque idgoogle estaba vacio");

            // The server's reply is only logged.
            class AsociarGoogleCallback implements GetJSONListener {
                @Override
                public void onRemoteCallComplete(JSONObject jsonFromNet) {
                    Log.d("G", "ID GOOGLE asociado con la cuenta");
                }
            }

            URLWithParams params = new URLWithParams();
            params.add("id_google", id_google);
            params.setUrl("app/asociar_google.php");
            EmpireTask link = new EmpireTask(new AsociarGoogleCallback());
            link.execute(params);
        } else if (!id_google.equals(g_id)) {
            Log.d("G", "DISTINTA CUENTA DE GOOGLE (" + id_google + " != " + g_id + ")");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("G", "onActivity result: RC: " + requestCode + ", ReC: " + resultCode);
        if (requestCode == RC_SIGN_IN) {

            // Any result other than RESULT_OK, including a cancelled sign-in, sends the user to
            // Login.
            if (resultCode == Activity.RESULT_OK) {
                // Successfully signed in
                try {
                    GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);

                    linkGoogleAccount(account);

                } catch (ApiException e) {
                    Log.w("MainActivity", "signInResult:failed code=" + e.getStatusCode());
                }
            } else {
                // Not signed in.
                Intent goToLogin = new Intent(getApplicationContext(), Login.class);
                goToLogin.putExtra("enterfacebook",1);
                startActivityForResult(goToLogin, 0);
                // EMPIRE_RESULT_OK is returned to the activity that started this one before this
                // one finishes.
                setResult(EMPIRE_RESULT_OK);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the application context saved in onCreate, which is assigned before onCreate's
        // early return.
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
