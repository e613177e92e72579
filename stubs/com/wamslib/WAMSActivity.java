/*
 * Stand-in of the WAMS ad mediation library's base activity: an Activity
 * holding the callbacks that WAMS answers; each does nothing unless a screen
 * overrides it.
 */
package com.wamslib;

import android.app.Activity;

public class WAMSActivity extends Activity {

	public void onWAMSReady(boolean success) {
	}

	public void onAppStartReady(boolean success) {
	}

	public void onWAMSBannerReady(String actionID) {
	}

	public void onWAMSNativeReady(String actionID) {
	}

	public void onInterstitialClose(String actionID) {
	}
}
