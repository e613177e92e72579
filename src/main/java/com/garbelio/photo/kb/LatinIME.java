/*
 * Runs the keyboard as an input method service built from saved preferences. onCreate copies the
 * photo path into GlobalKeyboardSettings and starts listening for preference changes.
 * onCreateInputView inflates the chosen theme, then showKeys and showBackground fill it. showKeys
 * and the swipes share the languages and language fields, and loadKeyboard rebuilds the keys from
 * them. Key events go to the current input connection.
 */
package com.garbelio.photo.kb;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.garbelio.photo.kb.activities.CustomizeActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

// the keyboard itself: number keys and the chosen languages' letters, in the chosen key theme and colour,
// over the customized photo
public class LatinIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Indexed by the layout preference parsed as an integer, so the saved value must be 0 to 7;
	 * the default "0" picks the first theme.
	 */
	static final int[] THEMES = {R.layout.input_theme_1, R.layout.input_theme_2, R.layout.input_theme_3,
			R.layout.input_theme_4, R.layout.input_theme_5, R.layout.input_theme_6, R.layout.input_theme_7,
			R.layout.input_theme_8};
	// what the keyboard is made of: a new theme makes its view anew, a new colour or new languages its keys
	static final List<String> KEYBOARD_PREFS = Arrays.asList(CustomizeActivity.PREF_KEYBOARD_LAYOUT,
			"COLOR_PICKER_COLOR", "selected_languages");

	SharedPreferences sp;
	LatinKeyboardView inputView;
	String[] languages;
	int language;

	@Override
	public void onCreate() {
		super.onCreate();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Read here so that the first showBackground finds the path before any change event has
		// arrived.
		GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION = sp.getString("CUSTOM_IMAGE_LOCATION", "");
		// Unregistered in onDestroy.
		sp.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy() {
		sp.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		if ("CUSTOM_IMAGE_LOCATION".equals(key)) {
			GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION = prefs.getString(key, "");
			Log.v("IMAGE_TEST", "keyboard image: " + GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION);
			// inputView is null until onCreateInputView runs; the static copy is still updated, so
			// the first view picks it up.
			if (inputView != null) {
				showBackground();
			}
		} else if (inputView != null && KEYBOARD_PREFS.contains(key) && !prefs.getString(key, "").equals("")) {
			// A theme is a different layout, so the whole view is replaced. Colour and languages
			// only need new keys. Empty values are ignored by the condition above.
			if (key.equals(CustomizeActivity.PREF_KEYBOARD_LAYOUT)) {
				setInputView(onCreateInputView());
			} else {
				showKeys();
			}
		}
	}

	@Override
	public View onCreateInputView() {
		inputView = (LatinKeyboardView) getLayoutInflater().inflate(
				THEMES[Integer.valueOf(sp.getString(CustomizeActivity.PREF_KEYBOARD_LAYOUT, "0"))], null);
		// showKeys writes inputView.paint, so it must come after inputView is assigned.
		showKeys();
		inputView.setOnKeyboardActionListener(this);
		showBackground();
		return inputView;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		// Read each time input starts, so a changed setting applies to the next field without
		// rebuilding the view.
		inputView.setPreviewEnabled(sp.getBoolean("popup_on", true));
	}

	// the letters in the saved colour, on the first chosen language's keys
	private void showKeys() {
		String color = sp.getString("COLOR_PICKER_COLOR", "");
		// An empty colour falls back to white; otherwise the string is parsed by Color.parseColor,
		// for example "#FF0000".
		inputView.paint.setColor(color.equals("") ? Color.WHITE : Color.parseColor(color));
		// For example, "en,de" gives two entries, and the index restarts at the first one.
		languages = sp.getString("selected_languages", "en").split(",");
		language = 0;
		loadKeyboard();
	}

	// the keys of the current language, from its own resources
	private void loadKeyboard() {
		// Works on a copy so the service's own configuration stays unchanged; the derived context
		// resolves kbd_compact for that locale.
		Configuration config = new Configuration(getResources().getConfiguration());
		config.setLocale(new Locale(languages[language]));
		Keyboard keyboard = new Keyboard(createConfigurationContext(config), R.xml.kbd_compact);
		for (Keyboard.Key key : keyboard.getKeys()) {
			// The space key is found by its first code, 32.
			if (key.codes[0] == ' ') {
				key.label = languageName(languages[language]);
			}
		}
		inputView.setKeyboard(keyboard);
	}

	// the language's own name, as the languages list shows it: "Deutsch (de)" is Deutsch
	private String languageName(String code) {
		for (String name : getResources().getStringArray(R.array.languages_list_array)) {
			if (name.endsWith("(" + code + ")")) {
				// Drops the last five characters, a space and "(xx)": "Deutsch (de)" (12
				// characters) becomes "Deutsch". If no entry matches, the bare code is returned.
				return name.substring(0, name.length() - 5);
			}
		}
		return code;
	}

	// the saved photo behind the keys, decoded once each time it changes
	private void showBackground() {
		// With no photo saved, the keyboard shows a plain black background.
		if (GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION.equalsIgnoreCase("")) {
			inputView.setBackgroundColor(getResources().getColor(R.color.latinkeyboard_key_color_black));
		} else {
			inputView.setBackground(new BitmapDrawable(getResources(),
					BitmapFactory.decodeFile(GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION)));
		}
	}

	@Override
	public void onPress(int primaryCode) {
		// Both settings are read on every press, so changes apply at once; both default to on.
		if (sp.getBoolean("vibrate_on", true)) {
			inputView.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
		}
		if (sp.getBoolean("sound_on", true)) {
			((AudioManager) getSystemService(Context.AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
	}

	@Override
	public void onKey(int primaryCode, int[] keyCodes) {
		InputConnection ic = getCurrentInputConnection();
		// With no field connected, the key is dropped.
		if (ic == null) {
			return;
		}
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
			// Removes one character before the cursor.
			ic.deleteSurroundingText(1, 0);
		} else {
			sendKeyChar((char) primaryCode);
		}
	}

	@Override
	public void onRelease(int primaryCode) {
	}

	@Override
	public void onText(CharSequence text) {
		InputConnection ic = getCurrentInputConnection();
		if (ic != null) {
			// Reached from LatinKeyboardView's long press on a number key; a cursor position of 1
			// leaves the cursor after the text.
			ic.commitText(text, 1);
		}
	}

	// a swipe goes to the chosen language before or after this one, round
	@Override
	public void swipeLeft() {
		// Adding the length first keeps the result non-negative: with 3 languages, index 0 gives
		// (0+3-1)%3 = 2.
		language = (language + languages.length - 1) % languages.length;
		loadKeyboard();
	}

	@Override
	public void swipeRight() {
		// The last language wraps to index 0.
		language = (language + 1) % languages.length;
		loadKeyboard();
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
