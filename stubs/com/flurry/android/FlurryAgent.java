/*
 * Stand-in of Flurry's analytics agent, which has no package to be had:
 * it sends nothing and only logs what it is given while logging is on.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";
	private static boolean logEnabled;

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void init(Context context, String apiKey) {
		log("init");
	}

	public static void onStartSession(Context context) {
		log("session started");
	}

	public static void onEndSession(Context context) {
		log("session ended");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		log(eventId + " " + parameters);
	}

	private static void log(String message) {
		if (logEnabled) {
			Log.v(TAG, message);
		}
	}
}
