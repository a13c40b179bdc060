/*
 * Loads the game page into a WebView by posting the player's session values as a form body, then
 * logs the game entry as an analytics event. The page's script can call back into this activity
 * through a WebAppInterface registered under the name "APPES", and its configuracion call opens
 * SettingsActivity. The back key walks back through the web view's history and closes the activity
 * only when no earlier page is left.
 */
package com.wellatra.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

/**
 * Shows the game in a web view.
 */
public class WebViewEmpire extends EmpireActivity {

	Context mContext;

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.web_view);

		mContext = getApplicationContext();

        webView = findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(false);
        webView.addJavascriptInterface(new WebAppInterface(this), "APPES");
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());

		// idpartida stays 0 when the intent has no extras, and getInt also gives 0 when extras
		// exist without an "idpartida" entry.
		Integer idpartida = 0;
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idpartida = extras.getInt("idpartida");
		}
		// Builds a form-encoded body such as key=abc&idusu=7&device_id=d1&idpartida=12, where
		// idusu is appended as is and the other values are URL-encoded as UTF-8.
		String xdata = "key=";
		try {
			xdata += URLEncoder.encode(key, "UTF-8");
			xdata += "&idusu=" + idusu;
			xdata += "&device_id=" + URLEncoder.encode(device_id, "UTF-8");
			xdata += "&idpartida=" + URLEncoder.encode(idpartida.toString(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// The fallback sends the same four fields without encoding them.
			xdata = "key=" + key;
			xdata += "&idusu=" + idusu;
			xdata += "&device_id=" + device_id;
			xdata += "&idpartida=" + idpartida;
		}
		byte[] postData = xdata.getBytes();

		// The language code of the device locale, for example "es", is passed as the lang query
		// parameter.
		String empireUrl = "https://app.game-portal.example/app/acceso.php?lang=" + Locale.getDefault().getLanguage();
		webView.postUrl(empireUrl, postData);

		// Firebase
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, Integer.toString(idpartida));
		params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "entergame");
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_ITEM, params);
	}

	/**
	 * App Configuration
	 */
	public void configuracion () {
		Intent in = new Intent(getApplicationContext(), SettingsActivity.class);
		startActivityForResult(in, 0);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true in both branches, so the default back handling does
		// not also run.
		if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack())
			{
				webView.goBack();
			}
			else
			{
				finish();
			}

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
