/*
 * Checks the screen with one text field per digit key. It stores each field under num_string_N in
 * the default preferences and fills the fields back from them. Saving is tried two ways: with the
 * save button, which starts MainSettingsActivity with CLEAR_TOP, and by leaving with back. In both
 * cases the values are asserted only after the controller has paused and stopped the activity.
 */
package com.garbelio.photo.kb.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.TestKeyboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StringsForNumbersActivityTest {

	@Test
	public void stringsAreSavedOnSaveAndOnLeavingAndComeBack() {
		TestKeyboard.enableAndChoose();
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		ActivityController<StringsForNumbersActivity> controller = Robolectric.buildActivity(StringsForNumbersActivity.class).setup();
		StringsForNumbersActivity strings = controller.get();
		text(strings, R.id.number_1_text).setText("one");
		text(strings, R.id.number_7_text).setText("seven");
		// A cleared field is stored as the empty string rather than left out.
		text(strings, R.id.number_9_text).setText("");

		strings.findViewById(R.id.hotkeys_save_btn).performClick();
		Intent back = shadowOf(strings).getNextStartedActivity();
		assertEquals(MainSettingsActivity.class.getName(), back.getComponent().getClassName());
		// Masking checks that CLEAR_TOP is set whatever other flags come with it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		controller.pause().stop();
		assertEquals("one", sp.getString("num_string_1", null));
		assertEquals("seven", sp.getString("num_string_7", null));
		assertEquals("", sp.getString("num_string_9", null));

		controller = Robolectric.buildActivity(StringsForNumbersActivity.class).setup();
		strings = controller.get();
		assertEquals("one", text(strings, R.id.number_1_text).getText().toString());
		assertEquals("seven", text(strings, R.id.number_7_text).getText().toString());
		// Digit 0 was never filled in, so its field comes back empty.
		assertEquals("", text(strings, R.id.number_0_text).getText().toString());

		text(strings, R.id.number_0_text).setText("zero");
		strings.onBackPressed();
		controller.pause().stop().destroy();
		// The value typed before back is stored once the activity has been paused, stopped and
		// destroyed.
		assertEquals("zero", sp.getString("num_string_0", null));
	}

	private static EditText text(StringsForNumbersActivity activity, int id) {
		return (EditText) activity.findViewById(id);
	}
}
