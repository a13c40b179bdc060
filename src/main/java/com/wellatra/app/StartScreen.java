package com.wellatra.app;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class StartScreen extends EmpireActivity {

	private CallbackManager callbackManager;
	private GoogleSignInClient mSignInClient;
	/**
	 * Request code that marks the Google sign-in result in onActivityResult; it must differ from
	 * 666 and from the Facebook SDK's codes.
	 */
	private static int RC_SIGN_IN = 9001;

	public static final int AUTH_CODE_REQUEST_CODE = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start_screen);

		// View.OnClickListener to listen for clicks on the Button
		Button concuenta = findViewById(R.id.concuenta);
		concuenta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Firebase
				mFirebaseAnalytics.logEvent("button_already_account", new Bundle());

				Intent i = new Intent(v.getContext(), Login.class);
				// 666 pairs with the check in onActivityResult: when Login also returns result
				// code 666, this screen finishes.
				startActivityForResult(i, 666);
			}
		});
		// Configuración del login de Facebook
		callbackManager = CallbackManager.Factory.create();
		LoginButton loginButton = findViewById(R.id.fb_login_button);
		loginButton.setPermissions(Arrays.asList("email", "public_profile"));
		// This callback fires only after onActivityResult forwards the result through
		// callbackManager.
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				Log.d("FB", "onSucess FB LoginManager");
				// Firebase
				mFirebaseAnalytics.logEvent("button_enter_facebook", new Bundle());
				// Without a token there is nothing to send to the server, so no login task starts.
				if(loginResult.getAccessToken() != null)
				{
					LoginFacebookTask loginFacebookTask = new LoginFacebookTask();
					AccessToken accessToken = loginResult.getAccessToken();
					Log.d("FB", "FBID:: " + accessToken.getUserId());
					// Argument order must match postData(access_token, fbid).
					loginFacebookTask.execute(accessToken.getToken(), accessToken.getUserId());
				}
			}

			@Override
			public void onCancel() {
				Log.d("FB", "onCancel FB LoginButton callback");
			}

			@Override
			public void onError(FacebookException exception) {
				Log.d("FB", "onError FB LoginButton callback");
			}
		});
		// Configuración del login de Google
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();

		mSignInClient = GoogleSignIn.getClient(this, gso);
		View signInButton = findViewById(R.id.sign_in_button);
		signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Firebase
				mFirebaseAnalytics.logEvent("button_sign_in_google", new Bundle());

				Intent signInIntent = mSignInClient.getSignInIntent();
				startActivityForResult(signInIntent, RC_SIGN_IN);
			}
		});
	}

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
			// Any non-OK result from the Google sign-in screen shows the unsupported message and
			// does not start a login.
			if (resultCode == RESULT_OK)
			{
				// The Task returned from this call is always completed, no need to attach
				// a listener.
				Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
				handleSignInResult(task);
			}
			else
			{
				Toast.makeText(getApplicationContext(), getString(R.string.google_play_no_soportado), Toast.LENGTH_SHORT).show();
			}
            // Returning here keeps the Google result away from the Facebook callbackManager below.
            return;
        }

		// Trata el resultado de la autentificación del web app a través de la Activity Login
		if (requestCode == 666 && resultCode == EMPIRE_RESULT_OK)
			finish();

        // Inicia el callback para el de login de facebook
		callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // Throws ApiException when sign-in failed; the catch below shows the failure toast.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            // GoogleGPS auth successful for Empire account
			LoginGoogleTask loginGoogleTask = new LoginGoogleTask(StartScreen.this);
			// Arguments are passed as email, account id and then the OAuth scope string.
			loginGoogleTask.execute(account.getEmail(), account.getId(), "oauth2:https://www.googleapis.com/auth/userinfo.email");
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("StartScreen", "signInResult:failed code=" + e.getStatusCode());
            Toast.makeText(getApplicationContext(), getString(R.string.sign_in_failed), Toast.LENGTH_LONG).show();
        }
    }

	// Login Facebook AsyncTask
	private class LoginFacebookTask extends AsyncTask<String, Integer, Double> {
		private ProgressDialog pDialog;
		/**
		 * Set from the server's "error" field. Any value above zero makes onPostExecute show
		 * error_msg.
		 */
		private Integer error = 0;
		private String error_msg;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog is created only while the activity is alive, because showing one on a
			// finishing activity fails.
			if (!StartScreen.this.isFinishing()) {
				pDialog = new ProgressDialog(StartScreen.this);
				pDialog.setMessage(getString(R.string.accediendo));
				pDialog.setCancelable(false);
				pDialog.show();
			}
		}

		@Override
		protected Double doInBackground(String... params) {
			postData(params[0], params[1]);
			// The result type is unused; outcomes travel through error and error_msg.
			return null;
		}

		@Override
		protected void onPostExecute(Double result) {
			// No dialog was made when the task started on a finishing activity.
			if (pDialog != null) {
				pDialog.dismiss();
			}

			if (error > 0) {
				Toast.makeText(getApplicationContext(), error_msg, Toast.LENGTH_LONG).show();
			}
		}

		public void postData(String access_token, String fbid) {
			// Create a new HttpClient and Post Header
			OkHttpClient client = new OkHttpClient();

			try {

				FormBody formBody = new FormBody.Builder()
						.add("device_id", EmpireActivity.device_id)
						.add("access_token", access_token)
						.add("idfb", fbid)
						.build();

				// Execute HTTP Post Request
				Request request = new Request.Builder()
						.url("https://app.game-portal.example/app/login_fb.php")
						.post(formBody)
						.build();

				// This is a blocking call, which is allowed here because postData runs from
				// doInBackground.
				Response httpResponse = client.newCall(request).execute();
				String response = httpResponse.body().string();

				/*** begin to parse data */
				try {
					JSONObject reader = new JSONObject(response);
					error = reader.getInt("error");
					if (error == 0) {
						int idusu = reader.getInt("idusu");
						String key = reader.getString("key");
						String nick = reader.getString("nick");
						/**** Guardar en memoria los datos de conexión para luego usarlo en el juego */
						SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
						editor.putInt("idusu", idusu);
						editor.putString("key", key);
						editor.putString("nick", nick);
						// commit() writes synchronously, so the session is stored before
						// MainActivity starts below.
						editor.commit();

						Intent i = new Intent(getApplicationContext(), MainActivity.class);
						startActivityForResult(i, 0);

						// Result code EMPIRE_RESULT_OK matches the value this screen treats, from
						// Login, as a completed login.
						setResult(EMPIRE_RESULT_OK);

						finish();
					} else {
						error_msg = reader.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				/*** end parse data */

			} catch (UnsupportedEncodingException e) {
				// Log exception
				e.printStackTrace();
			} catch (IOException e) {
				// Log exception
				e.printStackTrace();
			}
		}
	}
}
