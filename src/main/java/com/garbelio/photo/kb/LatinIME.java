package com.garbelio.photo.kb;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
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

// the keyboard itself: letters, space, delete and enter over the customized photo
public class LatinIME extends InputMethodService implements KeyboardView.OnKeyboardActionListener,
		SharedPreferences.OnSharedPreferenceChangeListener {

	SharedPreferences sp;
	KeyboardView inputView;

	@Override
	public void onCreate() {
		super.onCreate();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION = sp.getString("CUSTOM_IMAGE_LOCATION", "");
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
			if (inputView != null) {
				showBackground();
			}
		}
	}

	@Override
	public View onCreateInputView() {
		inputView = (KeyboardView) getLayoutInflater().inflate(R.layout.input_trans, null);
		inputView.setKeyboard(new Keyboard(this, R.xml.kbd_compact));
		inputView.setOnKeyboardActionListener(this);
		showBackground();
		return inputView;
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {
		super.onStartInputView(info, restarting);
		inputView.setPreviewEnabled(sp.getBoolean("popup_on", true));
	}

	// the saved photo behind the keys, decoded once each time it changes
	private void showBackground() {
		if (GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION.equalsIgnoreCase("")) {
			inputView.setBackgroundColor(getResources().getColor(R.color.latinkeyboard_key_color_black));
		} else {
			inputView.setBackground(new BitmapDrawable(getResources(),
					BitmapFactory.decodeFile(GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION)));
		}
	}

	@Override
	public void onPress(int primaryCode) {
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
		if (ic == null) {
			return;
		}
		if (primaryCode == Keyboard.KEYCODE_DELETE) {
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
	}

	@Override
	public void swipeLeft() {
	}

	@Override
	public void swipeRight() {
	}

	@Override
	public void swipeDown() {
	}

	@Override
	public void swipeUp() {
	}
}
