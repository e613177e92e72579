package com.garbelio.photo.kb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LatinIMETest {

	EditText field;
	LatinIME ime;
	KeyboardView keyboardView;

	@Before
	public void startTheKeyboardOnAField() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		field = new EditText(host);
		LinearLayout screen = new LinearLayout(host);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.addView(field);
		host.setContentView(screen);
		EditorInfo info = new EditorInfo();
		InputConnection ic = field.onCreateInputConnection(info);

		ime = Robolectric.buildService(LatinIME.class).create().get();
		ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
				ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
		keyboardView = (KeyboardView) ime.onCreateInputView();
		ime.onStartInputView(info, false);
		screen.addView(keyboardView); // the system's window that holds the keyboard
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void typesAndDeletesWithItsKeys() {
		press('h');
		press('i');
		assertEquals("hi", field.getText().toString());

		press(Keyboard.KEYCODE_DELETE);
		press(Keyboard.KEYCODE_DELETE);
		assertEquals("", field.getText().toString());
	}

	@Test
	public void givesFeedbackAsTheSettingsSay() {
		PreferenceManager.getDefaultSharedPreferences(ime).edit()
				.putBoolean("vibrate_on", false).putBoolean("popup_on", false).commit();
		ime.onStartInputView(new EditorInfo(), true);
		press('a');
		assertEquals(-1, shadowOf(keyboardView).lastHapticFeedbackPerformed());
		assertFalse(keyboardView.isPreviewEnabled());

		PreferenceManager.getDefaultSharedPreferences(ime).edit()
				.putBoolean("vibrate_on", true).putBoolean("popup_on", true).commit();
		ime.onStartInputView(new EditorInfo(), true);
		press('a');
		assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(keyboardView).lastHapticFeedbackPerformed());
		assertTrue(keyboardView.isPreviewEnabled());
	}

	@Test
	public void showsTheSavedPhotoBehindItsKeys() throws Exception {
		Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "keyboard_background.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		PreferenceManager.getDefaultSharedPreferences(ime).edit()
				.putString("CUSTOM_IMAGE_LOCATION", file.getAbsolutePath()).commit();

		ime.onStartInputView(new EditorInfo(), true);

		Bitmap shown = ((BitmapDrawable) keyboardView.getBackground()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(5, 5));
	}

	private void press(int code) {
		for (Keyboard.Key key : keyboardView.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				touch(MotionEvent.ACTION_DOWN, key);
				touch(MotionEvent.ACTION_UP, key);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no key " + code);
	}

	private void touch(int action, Keyboard.Key key) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, key.x + key.width / 2f, key.y + key.height / 2f, 0);
		keyboardView.onTouchEvent(event);
		event.recycle();
	}
}
