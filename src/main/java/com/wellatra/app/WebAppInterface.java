package com.wellatra.app;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

/**
 * JavaScript bridge exposed to the game page shown in WebViewEmpire.
 */
public class WebAppInterface {
	/**
	 * Must be a WebViewEmpire. Every bridge method casts it and would throw ClassCastException
	 * otherwise.
	 */
	Context mContext;

	/** Instantiate the interface and set the context */
	WebAppInterface(Context c) {
		mContext = c;
	}

	/**
	 * Callable from page JavaScript through the name registered in WebViewEmpire, e.g.
	 * APPES.configuracion().
	 */
	@JavascriptInterface
	public void configuracion () {
		((WebViewEmpire)mContext).configuracion();
	}

	@JavascriptInterface
	public void logout() {
		((WebViewEmpire)mContext).logout();
	}

	@JavascriptInterface
	public void partidas () {
		((WebViewEmpire)mContext).partidas();
	}

	@JavascriptInterface
	public void msg_error (String msg) {
		Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
		((WebViewEmpire)mContext).partidas();
	}

}
