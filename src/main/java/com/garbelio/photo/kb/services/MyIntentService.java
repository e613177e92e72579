/*
 * Runs on the IntentService worker thread. It checks the enabled input methods every 500 ms, up to
 * 120 times (about a minute), for one from this package. On a match it starts Main and stops;
 * otherwise it ends without doing anything.
 */
package com.garbelio.photo.kb.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.garbelio.photo.kb.activities.Main;

// waits while the user enables the keyboard in the system's settings, then brings Main back
public class MyIntentService extends IntentService {

	private static final int CHECKS = 120;
	private static final long CHECK_PERIOD_MS = 500;

	public MyIntentService() {
		super("MyIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		for (int i = 0; i < CHECKS; i++) {
			for (InputMethodInfo imi : imm.getEnabledInputMethodList()) {
				if (imi.getPackageName().equals(getPackageName())) {
					Log.v("ENABLE_KB", "keyboard enabled");
					Intent mainIntent = new Intent(this, Main.class);
					// NEW_TASK is needed to start an activity from a service; REORDER_TO_FRONT
					// brings back an existing Main instead of stacking a new one.
					mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(mainIntent);
					return;
				}
			}
			SystemClock.sleep(CHECK_PERIOD_MS);
		}
	}
}
