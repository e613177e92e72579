/*
 * Drives the input method service inside Robolectric against a real EditText. The setup binds the
 * service to the field's InputConnection and shows its window. Each test then acts through touch
 * events on ime.inputView and checks the field's text, the view's state or pixels of a drawn
 * picture. Preferences go into the default SharedPreferences, either before the view is restarted
 * with onStartInputView or while it is already showing. The private helpers build on one another:
 * key finds a key by code, press, longPress and swipe feed touch events, and picture, keyPixel and
 * pixelsOf render the view for pixel checks.
 */
package com.garbelio.photo.kb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.garbelio.photo.kb.activities.CustomizeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LatinIMETest {

	EditText field;
	LatinIME ime;
	SharedPreferences sp;

	@Before
	public void startTheKeyboardOnAField() {
		// Window focus is set so that the EditText's requestFocus takes effect;
		// onCreateInputConnection fills info, and the same info goes to the service, so both
		// describe one field.
		Activity host = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true).get();
		field = new EditText(host);
		host.setContentView(field);
		field.requestFocus();
		EditorInfo info = new EditorInfo();
		InputConnection ic = field.onCreateInputConnection(info);

		sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// create() only runs onCreate; the input connection and the window are supplied by the
		// reflective calls below, as the system would supply them.
		ime = Robolectric.buildService(LatinIME.class).create().get();
		// doStartInput is not public API, so it is reached by reflection; false is its restarting
		// flag, marking a fresh start.
		ReflectionHelpers.callInstanceMethod(ime, "doStartInput", ClassParameter.from(InputConnection.class, ic),
				ClassParameter.from(EditorInfo.class, info), ClassParameter.from(boolean.class, false));
		// the system gives the keyboard its window and shows it
		ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken", ClassParameter.from(IBinder.class, new Binder()));
		// showWindow needs the token set above; idling the main looper lets posted layout and
		// drawing run before a test reads keys or sizes.
		ime.showWindow(true);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void typesAndDeletesWithItsKeys() {
		press('h');
		press('i');
		press('7');
		assertEquals("hi7", field.getText().toString());

		press(Keyboard.KEYCODE_DELETE);
		press(Keyboard.KEYCODE_DELETE);
		assertEquals("h", field.getText().toString());
	}

	@Test
	public void givesFeedbackAsTheSettingsSay() {
		// After each settings change the view is restarted with onStartInputView, so the service
		// works from the new values before the key is pressed.
		sp.edit().putBoolean("vibrate_on", false).putBoolean("popup_on", false).commit();
		ime.onStartInputView(new EditorInfo(), true);
		press('a');
		// The test expects -1 from the shadow when no haptic feedback was performed.
		assertEquals(-1, shadowOf(ime.inputView).lastHapticFeedbackPerformed());
		assertFalse(ime.inputView.isPreviewEnabled());

		sp.edit().putBoolean("vibrate_on", true).putBoolean("popup_on", true).commit();
		ime.onStartInputView(new EditorInfo(), true);
		press('a');
		assertEquals(HapticFeedbackConstants.KEYBOARD_TAP, shadowOf(ime.inputView).lastHapticFeedbackPerformed());
		assertTrue(ime.inputView.isPreviewEnabled());
	}

	@Test
	public void showsTheSavedPhotoBehindItsKeys() throws Exception {
		// A solid red 30x20 PNG in the files directory; the view's background is then expected to
		// be that same 30-pixel-wide bitmap, red at (5, 5).
		Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "keyboard_background.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// commit rather than apply, so the path is written before onStartInputView runs.
		sp.edit().putString("CUSTOM_IMAGE_LOCATION", file.getAbsolutePath()).commit();

		ime.onStartInputView(new EditorInfo(), true);

		Bitmap shown = ((BitmapDrawable) ime.inputView.getBackground()).getBitmap();
		assertEquals(30, shown.getWidth());
		assertEquals(Color.RED, shown.getPixel(5, 5));
	}

	@Test
	public void showsTheKeyThemeChosenInCustomize() {
		// keyOverBlack gives the colour theme 1 draws over black; theme 1 is what the keys show
		// before any choice is made.
		assertEquals(keyOverBlack(R.drawable.btn_keyboard_key_theme_1), keyPixel());

		// The keyboard is hidden while Customize runs and shown again afterwards; AsyncTask work
		// started by Customize runs inline.
		ime.hideWindow();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		CustomizeActivity customize = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
		customize.findViewById(R.id.pick_button_bg_6).performClick();
		customize.findViewById(R.id.btn_done_customize).performClick();
		ShadowLooper.idleMainLooper();
		ime.showWindow(true);
		ShadowLooper.idleMainLooper();

		assertEquals(keyOverBlack(R.drawable.btn_keyboard_key_theme_6), keyPixel());
		// Guards against themes 1 and 6 giving the same pixel, which would let the check above
		// pass without any change.
		assertNotEquals(keyOverBlack(R.drawable.btn_keyboard_key_theme_1), keyPixel());
	}

	@Test
	public void drawsTheLettersInTheSavedColour() {
		int violet = Color.parseColor("#FF3401FE");
		// White is the labels' colour while no colour is saved, matching LatinKeyboardView's
		// default paint.
		assertTrue(pixelsOf(Color.WHITE) > 0);
		KeyboardView shown = ime.inputView;

		// Customize's Done empties the colour for a moment before it writes the new one
		sp.edit().putString("COLOR_PICKER_COLOR", "").commit();
		// An empty colour must neither replace the view nor change the letters: the same view
		// object stays and white labels still show.
		assertSame(shown, ime.inputView);
		assertTrue(pixelsOf(Color.WHITE) > 0);

		sp.edit().putString("COLOR_PICKER_COLOR", "#FF3401FE").commit();
		// Once a colour is saved, the labels are drawn in it and no pixel stays exactly white.
		assertTrue(pixelsOf(violet) > 0);
		assertEquals(0, pixelsOf(Color.WHITE));
	}

	@Test
	public void longPressOfANumberKeyTypesItsStringOrTheDigit() {
		// Worked: key 1 has a saved string and key 2 an empty one, so the long presses type "see
		// you soon" and then "2", and a short press of 1 adds "1".
		sp.edit().putString("num_string_1", "see you soon").putString("num_string_2", "").commit();
		longPress('1');
		longPress('2');
		press('1');
		assertEquals("see you soon21", field.getText().toString());
	}

	@Test
	public void swipesGoRoundTheChosenLanguagesEachWithItsOwnKeys() {
		// Four languages; the space key shows the current one's name, and strokes step through the
		// list, wrapping at both ends.
		sp.edit().putString("selected_languages", "en,fr,pt,sr").commit();
		assertEquals("English", key(' ').label);

		// A leftward stroke from English, the first entry, wraps back to the last entry, sr.
		swipe(-1);
		assertEquals("Srpski", key(' ').label);
		assertEquals("z", ime.inputView.getKeyboard().getKeys().get(15).label); // QWERTZ
		// The long press opens the popup keyboard that KeyboardView keeps in its private
		// mMiniKeyboard field, and tapping that popup's first key types the letter.
		longPress('s');
		KeyboardView popup = ReflectionHelpers.getField(ime.inputView, "mMiniKeyboard");
		tap(popup, popup.getKeyboard().getKeys().get(0));
		assertEquals("š", field.getText().toString());

		// Two rightward strokes go from sr to en and then to fr.
		swipe(1);
		swipe(1);
		assertEquals("Français", key(' ').label);
		assertEquals("a", ime.inputView.getKeyboard().getKeys().get(10).label); // AZERTY
	}

	/**
	 * Returns the first key whose primary code matches; the AssertionError makes a missing key
	 * fail the test and name the code.
	 */
	private Keyboard.Key key(int code) {
		for (Keyboard.Key key : ime.inputView.getKeyboard().getKeys()) {
			if (key.codes[0] == code) {
				return key;
			}
		}
		throw new AssertionError("no key " + code);
	}

	private void press(int code) {
		tap(ime.inputView, key(code));
	}

	/**
	 * Down and up land at the key's centre with no idling between them, so they read as a tap and
	 * not a long press; idling afterwards lets the key's action reach the field.
	 */
	private void tap(KeyboardView view, Keyboard.Key key) {
		touch(view, MotionEvent.ACTION_DOWN, key.x + key.width / 2f, key.y + key.height / 2f);
		touch(view, MotionEvent.ACTION_UP, key.x + key.width / 2f, key.y + key.height / 2f);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Idling one second between down and up lets the view's long-press timer fire before the
	 * finger lifts.
	 */
	private void longPress(int code) {
		Keyboard.Key key = key(code);
		touch(ime.inputView, MotionEvent.ACTION_DOWN, key.x + key.width / 2f, key.y + key.height / 2f);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		touch(ime.inputView, MotionEvent.ACTION_UP, key.x + key.width / 2f, key.y + key.height / 2f);
		ShadowLooper.idleMainLooper();
	}

	// a quick stroke across the keyboard's middle row, to the right (1) or to the left (-1)
	private void swipe(int direction) {
		ShadowLooper.idleMainLooper();
		KeyboardView view = ime.inputView;
		float y = view.getHeight() / 2f;
		// Eleven points w/11 apart, 5 ms apart in time: on a 1100-pixel-wide view with direction
		// 1, x runs from 550 - 500 = 50 to 550 + 500 = 1050, and direction -1 walks the same
		// points in reverse.
		for (int i = 0; i <= 10; i++) {
			float x = view.getWidth() / 2f + direction * (i - 5) * view.getWidth() / 11f;
			touch(view, i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, x, y);
			ShadowLooper.idleMainLooper(5, TimeUnit.MILLISECONDS);
		}
		ShadowLooper.idleMainLooper();
	}

	private void touch(KeyboardView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Coordinates are in the view's own space, like key.x and key.y; the event is recycled
		// once the view has handled it.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.onTouchEvent(event);
		event.recycle();
	}

	// a picture of the keyboard as the system shows it
	private Bitmap picture() {
		// Pending layout and invalidation run first, so the picture reflects the latest
		// preferences.
		ShadowLooper.idleMainLooper();
		KeyboardView view = ime.inputView;
		Bitmap picture = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(picture));
		return picture;
	}

	private int keyPixel() {
		Keyboard.Key q = key('q');
		// Two pixels inside q's top-left corner sample the key background and not its label, which
		// onDraw centres.
		return picture().getPixel(q.x + 2, q.y + 2);
	}

	private int keyOverBlack(int theme) {
		// A 1x1 black bitmap with the drawable's bounds shrunk to it gives the colour a key of
		// that theme shows over black.
		Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		pixel.eraseColor(Color.BLACK);
		Drawable key = RuntimeEnvironment.getApplication().getDrawable(theme);
		key.setBounds(0, 0, 1, 1);
		key.draw(new Canvas(pixel));
		return pixel.getPixel(0, 0);
	}

	private int pixelsOf(int color) {
		// Counts exact ARGB matches over the whole view; anti-aliased label edges blend into other
		// values, so only the solid parts of strokes count.
		Bitmap picture = picture();
		int count = 0;
		for (int x = 0; x < picture.getWidth(); x++) {
			for (int y = 0; y < picture.getHeight(); y++) {
				count += picture.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return count;
	}
}
