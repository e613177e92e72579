/*
 * Makes this app's keyboard known to Robolectric's input method system. enable lists it as the
 * only enabled input method on the manager's shadow, and choose writes its id into the secure
 * DEFAULT_INPUT_METHOD setting. enableAndChoose does both, in that order.
 */
package com.garbelio.photo.kb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Plays the system's part in enabling and choosing this app's keyboard. */
public final class TestKeyboard {

	/**
	 * INFO.getId(), which choose stores, is built from the package and service class name given
	 * here.
	 */
	public static final InputMethodInfo INFO = new InputMethodInfo("com.garbelio.photo.kb",
			"com.garbelio.photo.kb.LatinIME", "Photo Keyboard", null);

	public static void enable() {
		shadowOf(imm()).setEnabledInputMethodInfoList(Collections.singletonList(INFO));
	}

	public static void choose() {
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, INFO.getId());
	}

	public static void enableAndChoose() {
		enable();
		choose();
	}

	public static InputMethodManager imm() {
		return (InputMethodManager) app().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
