/*
 * Stand-in of the WAMS ad mediation library, which has no package to be had.
 * An ad service that never has an ad: it answers init at once, shows no
 * interstitial and hands out no banner or native ad, so the screens go on as
 * they do when no ad is ready.
 */
package com.wamslib;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.facebook.ads.NativeAd;

public class WAMS {

	private static final String TAG = "WAMS";
	private static WAMS instance;
	private boolean showLog;

	public static synchronized WAMS getInstance() {
		if (instance == null) {
			instance = new WAMS();
		}
		return instance;
	}

	public void init(Activity activity, WAMSActivity listener) {
		log("init");
		listener.onWAMSReady(true);
		listener.onAppStartReady(false);
	}

	public void setShowLog(boolean showLog) {
		this.showLog = showLog;
	}

	public boolean showInterstitial(Activity activity, String actionID, WAMSActivity listener) {
		log("no interstitial for " + actionID);
		return false;
	}

	public void showInterstitialAtStart(Activity activity, WAMSActivity listener) {
		log("no interstitial at start");
	}

	public View addBanner(Activity activity, String actionID) {
		return null;
	}

	public NativeAd getNativeAd(Activity activity, String actionID) {
		return null;
	}

	public void finish() {
		log("finish");
	}

	private void log(String message) {
		if (showLog) {
			Log.v(TAG, message);
		}
	}
}
