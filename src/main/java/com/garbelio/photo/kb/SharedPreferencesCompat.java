/*
 * Saves an editor's changes through apply, which writes in the background and returns no result.
 */
package com.garbelio.photo.kb;

import android.content.SharedPreferences;

public class SharedPreferencesCompat {

	public static void apply(SharedPreferences.Editor editor) {
		editor.apply();
	}
}
