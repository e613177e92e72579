/*
 * Walks the setup screen Main through its three steps: enable, set as default and customize. Each
 * step is a layout, and only the current one is visible. Between steps TestKeyboard changes the
 * system input-method state. The test makes Main notice the change by pausing and resuming it or
 * by taking window focus away and back. dialogText asserts that the latest dialog is showing and
 * returns the text of one of its TextViews.
 */
package com.garbelio.photo.kb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.TestKeyboard;
import com.garbelio.photo.kb.services.MyIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	@Test
	public void startsOnTheEnableStepWithTheIntroDialog() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		assertEquals(View.VISIBLE, main.findViewById(R.id.enable_kb_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.default_kb_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.customize_kb_layout).getVisibility());
		// The first launch also opens an intro dialog with the notification caption.
		assertEquals(main.getString(R.string.notification_caption), dialogText(R.id.dialog_text_caption));
	}

	@Test
	public void enableStepStartsTheWatcherAndOpensTheInputMethodSettings() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		main.findViewById(R.id.enable_kb_layout).performClick();

		// The enable step starts MyIntentService, the watcher checked in MyIntentServiceTest,
		// before it opens the system input method settings.
		assertEquals(MyIntentService.class.getName(),
				shadowOf(main).getNextStartedService().getComponent().getClassName());
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void instructionsRowOpensTheTutorial() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();

		main.findViewById(R.id.instructions_layout).performClick();

		assertEquals(main.getString(R.string.tutorial_caption), dialogText(R.id.dialog_text_caption));
		// The tutorial text names the keyboard by english_ime_name, and its single button closes
		// the dialog.
		assertTrue(dialogText(R.id.dialog_text).contains(main.getString(R.string.english_ime_name)));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void enableChooseAndCustomizeTheKeyboard() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();

		main.findViewById(R.id.enable_kb_layout).performClick();
		TestKeyboard.enable();
		// Coming back from the system settings triggers the check on resume, which moves Main to
		// the default step.
		controller.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.enable_kb_layout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.default_kb_layout).getVisibility());

		main.findViewById(R.id.default_kb_layout).performClick();
		TestKeyboard.choose();
		// The default step is re-checked when focus comes back, as when the system picker closes,
		// so losing and regaining focus imitates that.
		main.onWindowFocusChanged(false);
		main.onWindowFocusChanged(true);
		assertEquals(View.GONE, main.findViewById(R.id.default_kb_layout).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.customize_kb_layout).getVisibility());

		main.findViewById(R.id.customize_kb_layout).performClick();
		Intent settings = shadowOf(main).getNextStartedActivity();
		assertEquals(MainSettingsActivity.class.getName(), settings.getComponent().getClassName());
		// With this keyboard as the default, the settings screen started by this intent stays
		// open.
		assertFalse(Robolectric.buildActivity(MainSettingsActivity.class, settings).setup().get().isFinishing());
	}

	private static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
