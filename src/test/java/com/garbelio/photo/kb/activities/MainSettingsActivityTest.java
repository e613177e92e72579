/*
 * Exercises the settings screen in four areas: its three toggles backed by shared preferences, its
 * ways of closing, its check that the keyboard is still the default, and the rate dialog that can
 * come before the theme screen. Before each test the keyboard is enabled and chosen through
 * TestKeyboard, and the static rateShown flag is cleared, because it outlives any one activity.
 * Whether the rate dialog appears depends on FIRST_TIME_SP, RATED_SP and RATE_CLICK_SP, which the
 * tests seed before opening. assertStarted takes the next started intent from the activity's
 * shadow and checks its target class.
 */
package com.garbelio.photo.kb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.ToggleButton;

import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.TestKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsActivityTest {

	/**
	 * The application's default preferences, the same store the activity reads and writes.
	 */
	SharedPreferences sp;

	@Before
	public void enableAndChooseTheKeyboard() {
		TestKeyboard.enableAndChoose();
		MainSettingsActivity.rateShown = false;
		sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void togglesStartAsSavedAndSaveEachChange() {
		// Only vibration is seeded off; sound and preview come up on when their keys are absent.
		sp.edit().putBoolean("vibrate_on", false).commit();
		MainSettingsActivity settings = open().get();

		assertFalse(toggle(settings, R.id.vibration_onoff).isChecked());
		assertTrue(toggle(settings, R.id.sound_onoff).isChecked());
		assertTrue(toggle(settings, R.id.previewn_onoff).isChecked());

		// Each click flips one toggle and writes it straight away; the preview toggle writes
		// popup_on.
		toggle(settings, R.id.vibration_onoff).performClick();
		toggle(settings, R.id.sound_onoff).performClick();
		toggle(settings, R.id.previewn_onoff).performClick();
		assertTrue(sp.getBoolean("vibrate_on", false));
		assertFalse(sp.getBoolean("sound_on", true));
		assertFalse(sp.getBoolean("popup_on", true));
	}

	@Test
	public void closesItselfWhenTheKeyboardIsNoLongerTheDefault() {
		ActivityController<MainSettingsActivity> controller = open();
		// Makes another input method the secure default, so the keyboard is no longer chosen.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD, "com.other.kb/.Ime");

		// The activity checks the default input method again on resume and finishes when it is not
		// this keyboard.
		controller.pause().resume();

		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void backButtonBackKeyAndSetTheKeyboardCloseIt() {
		MainSettingsActivity settings = open().get();
		settings.findViewById(R.id.back_button).performClick();
		assertTrue(settings.isFinishing());

		settings = open().get();
		settings.onBackPressed();
		assertTrue(settings.isFinishing());

		settings = open().get();
		settings.findViewById(R.id.set_the_keyboard_button).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void themeRowOpensCustomizeOnTheFirstRun() {
		MainSettingsActivity settings = open().get();

		settings.findViewById(R.id.theme_selection_layout).performClick();

		// With FIRST_TIME_SP unset, the theme row skips the rate dialog and starts customize
		// directly.
		assertNull(ShadowDialog.getLatestDialog());
		assertStarted(settings, CustomizeActivity.class);
	}

	@Test
	public void rateDialogComesFirstOnceMainWasClosedAndNoOpensCustomize() {
		// Opening and destroying Main beforehand is what lets the rate dialog appear here, in
		// place of seeding FIRST_TIME_SP.
		Robolectric.buildActivity(Main.class).setup().destroy();
		MainSettingsActivity settings = open().get();

		settings.findViewById(R.id.theme_selection_layout).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		// "No" closes the dialog, continues to customize and leaves RATED_SP false.
		rate.findViewById(R.id.dialog_button_no).performClick();

		assertFalse(rate.isShowing());
		assertStarted(settings, CustomizeActivity.class);
		assertFalse(sp.getBoolean("RATED_SP", false));
	}

	@Test
	public void rateDialogComesAtMostOnceADay() {
		sp.edit().putBoolean("FIRST_TIME_SP", false).commit();
		open().get().findViewById(R.id.theme_selection_layout).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		// The static flag is cleared after the first showing, so the flag alone is not what keeps
		// the dialog away on the second open.
		MainSettingsActivity.rateShown = false;
		// Clearing the shadow's record makes the null check below speak only for the second open.
		ShadowDialog.reset();

		MainSettingsActivity settings = open().get();
		settings.findViewById(R.id.theme_selection_layout).performClick();

		assertNull(ShadowDialog.getLatestDialog());
		assertStarted(settings, CustomizeActivity.class);
	}

	@Test
	public void yesMarksItRatedAndOpensTheStore() {
		sp.edit().putBoolean("FIRST_TIME_SP", false).commit();
		// Registers an app that handles the market link, so the intent the Yes button starts
		// resolves.
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garbelio.photo.kb"));
		ResolveInfo storeApp = new ResolveInfo();
		storeApp.activityInfo = new ActivityInfo();
		storeApp.activityInfo.packageName = "com.store";
		storeApp.activityInfo.name = "com.store.Details";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(store, storeApp);
		MainSettingsActivity settings = open().get();

		settings.findViewById(R.id.theme_selection_layout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_button_yes).performClick();

		assertTrue(sp.getBoolean("RATED_SP", false));
		Intent opened = shadowOf(settings).getNextStartedActivity();
		assertEquals(store.getData(), opened.getData());
		// Returning a cancelled result for the store intent is what moves the screen on to
		// customize.
		shadowOf(settings).receiveResult(opened, Activity.RESULT_CANCELED, null);
		assertStarted(settings, CustomizeActivity.class);
	}

	@Test
	public void yesWithoutAStoreSaysRateIsNotAvailable() {
		sp.edit().putBoolean("FIRST_TIME_SP", false).commit();
		MainSettingsActivity settings = open().get();

		settings.findViewById(R.id.theme_selection_layout).performClick();
		Dialog rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.dialog_button_yes).performClick();

		// With nothing to handle the market link, Yes shows this toast and leaves the dialog open,
		// yet RATED_SP is already set to true.
		assertEquals("Rate not available.", ShadowToast.getTextOfLatestToast());
		assertTrue(rate.isShowing());
		assertTrue(sp.getBoolean("RATED_SP", false));
	}

	@Test
	public void onceRatedTheDialogComesBackOnTheTenthOpening() {
		// Once rated, a count of 8 makes the first click no dialog. The second click, the tenth
		// opening, shows the dialog again and resets RATE_CLICK_SP to 0.
		sp.edit().putBoolean("FIRST_TIME_SP", false).putBoolean("RATED_SP", true).putInt("RATE_CLICK_SP", 8).commit();
		MainSettingsActivity settings = open().get();

		settings.findViewById(R.id.theme_selection_layout).performClick();
		assertNull(ShadowDialog.getLatestDialog());
		assertStarted(settings, CustomizeActivity.class);

		settings.findViewById(R.id.theme_selection_layout).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, sp.getInt("RATE_CLICK_SP", -1));
	}

	private static ActivityController<MainSettingsActivity> open() {
		return Robolectric.buildActivity(MainSettingsActivity.class).setup();
	}

	private static ToggleButton toggle(Activity activity, int id) {
		return (ToggleButton) activity.findViewById(id);
	}

	static void assertStarted(Activity activity, Class<?> screen) {
		// getNextStartedActivity removes the intent it returns, so two calls in a row check two
		// different starts.
		assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
