/*
 * Runs the settings screen of a keyboard input method. It loads three feedback switches from the
 * default SharedPreferences into toggle buttons and writes every later toggle change straight
 * back. It routes row taps to the language, number-strings and customize screens, and the
 * customize route can first show a rate-the-app dialog based on stored flags, a click counter and
 * the day it was last shown. The WAMS library supplies a banner and an exit interstitial; the
 * activity finishes either at once when no interstitial is shown or later in onInterstitialClose.
 * onResume closes the screen whenever this package's keyboard is not the system default.
 */
package com.garbelio.photo.kb.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.SharedPreferencesCompat;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

import java.util.Calendar;
import java.util.List;

public class MainSettingsActivity extends WAMSActivity implements
		OnClickListener, OnCheckedChangeListener {
	Typeface tf;
	SharedPreferences sp;

	EditText testEditText;
	TextView languageText, hotKeysText, customizeText, setTheKbText;
	View header;
	RelativeLayout languageSelection, numberStrings, themeSelection;
	RelativeLayout setTheKeyboard;
	ImageView backButton;

	ToggleButton vibrationToggle, soundToggle, previewToggle;
	/**
	 * Defaults match the getBoolean defaults in onCreate; they are unboxed by the if checks in
	 * initializeViews.
	 */
	Boolean vibrationOn = true, soundOn = true, previewOn = true;

	SharedPreferences.Editor editor;
	/**
	 * Static, so it outlives this instance for the rest of the process; only showRateDialog sets
	 * it here, which blocks both prompt branches in onClick.
	 */
	public static boolean rateShown = false;
	/**
	 * Holds "day/month" with Calendar's zero-based month, e.g. "5/0" for January 5.
	 */
	public String rateShownOn = "";
	Calendar calendar;
	private String firstTimeSP = "FIRST_TIME_SP";
	private String ratedSP = "RATED_SP";
	private String rateClick = "RATE_CLICK_SP";
	/**
	 * Counts customize taps only after the user chose to rate; it is kept in the range 0 to 10.
	 */
	private int rateClickCounter = 0;
	private boolean firstTime, rated;
	private static final int THEME_REQUEST_CODE = 10001;
	RelativeLayout BannerLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_settings);

		testEditText = (EditText) findViewById(R.id.test_edit_text);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		// One editor is shared by every write in this class; each apply pushes whatever puts are
		// pending on it.
		editor = sp.edit();
		vibrationOn = sp.getBoolean("vibrate_on", true);
		soundOn = sp.getBoolean("sound_on", true);
		previewOn = sp.getBoolean("popup_on", true);

		// Captured once, so every later date string uses the moment the activity was created, not
		// the time of the tap.
		calendar = Calendar.getInstance();
		rateShownOn = sp.getString("RATE_DATE", "");
		// Must run after the three booleans are read, because it sets the toggles from them, and
		// before the puts below, which read those toggles.
		initializeViews();
		// The toggles now equal the loaded values, so this stores missing keys as their true
		// defaults.
		editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
		editor.putBoolean("sound_on", soundToggle.isChecked());
		editor.putBoolean("popup_on", previewToggle.isChecked());
		SharedPreferencesCompat.apply(editor);
		Log.v("SETTINGS_KB", vibrationOn.toString() + soundOn.toString()
				+ previewOn.toString());

		// Defaults to true, and no code in this class writes this key, so while it stays true the
		// date-based prompt in onClick is skipped.
		firstTime = sp.getBoolean(firstTimeSP, true);
		rated = sp.getBoolean(ratedSP, false);
		rateClickCounter = sp.getInt(rateClick, 0);
	}

	/**
	 * Stores today's date before showing, so the same-day check in onClick blocks a second
	 * date-based prompt; Yes marks the app rated and opens the store listing, while No goes
	 * straight on to CustomizeActivity.
	 */
	private void showRateDialog() {
		rateShownOn = "" + calendar.get(Calendar.DAY_OF_MONTH) + "/"
				+ calendar.get(Calendar.MONTH);
		rateShown = true;
		editor.putString("RATE_DATE", rateShownOn);
		SharedPreferencesCompat.apply(editor);
		final Dialog rateDialog = new Dialog(this);
		rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		rateDialog.setContentView(R.layout.dialog_layout_yn);

		TextView dialogText = (TextView) rateDialog.findViewById(R.id.dialog_text);
		dialogText.setTypeface(tf);
		dialogText.setText(getString(R.string.rate_text));

		Button dialogButtonYes = (Button) rateDialog.findViewById(R.id.dialog_button_yes);
		dialogButtonYes.setBackgroundResource(R.drawable.btn_empty);
		dialogButtonYes.setTypeface(tf);
		dialogButtonYes.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stored before checking if a store app exists; the in-memory rated field keeps
				// its old value until onCreate reads it again.
				editor.putBoolean(ratedSP, true);
				SharedPreferencesCompat.apply(editor);
				Uri uri = Uri.parse("market://details?id="
						+ getApplicationContext().getPackageName());
				Intent rateAppIntent = new Intent(Intent.ACTION_VIEW, uri);
				// If no activity can handle the market URI, a toast appears and the dialog stays
				// open.
				if (getPackageManager().queryIntentActivities(rateAppIntent, 0)
						.size() > 0) {
					rateDialog.dismiss();
					// Request code 1234 makes onActivityResult open CustomizeActivity when the
					// store screen returns.
					startActivityForResult(rateAppIntent, 1234);
				} else {
					Toast.makeText(getApplicationContext(),
							"Rate not available.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		Button dialogButtonNo = (Button) rateDialog.findViewById(R.id.dialog_button_no);
		dialogButtonNo.setBackgroundResource(R.drawable.btn_empty);
		dialogButtonNo.setTypeface(tf);
		dialogButtonNo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				rateDialog.dismiss();
				Intent i = new Intent(MainSettingsActivity.this, CustomizeActivity.class);
				startActivityForResult(i, THEME_REQUEST_CODE);
			}
		});
		rateDialog.show();
	}

	private void initializeViews() {
		// Loaded once from assets and applied to every text view, toggle and button, including the
		// dialog's.
		tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
		languageText = (TextView) findViewById(R.id.language_selection_text);
		hotKeysText = (TextView) findViewById(R.id.string_selection_text);
		customizeText = (TextView) findViewById(R.id.theme_selection_text);
		setTheKbText = (TextView) findViewById(R.id.set_the_keyboard_text);

		languageText.setTypeface(tf);
		hotKeysText.setTypeface(tf);
		customizeText.setTypeface(tf);
		setTheKbText.setTypeface(tf);
		testEditText.setTypeface(tf);

		BannerLayout = (RelativeLayout) findViewById(R.id.adsdkContent);

		header = findViewById(R.id.header);
		backButton = (ImageView) header.findViewById(R.id.back_button);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
				// When showInterstitial returns false no ad is shown and the screen closes now;
				// otherwise onInterstitialClose finishes it for the same action id.
				if(!WAMS.getInstance().showInterstitial(MainSettingsActivity.this,getString(R.string.CustomizeKbBack),MainSettingsActivity.this)){
					finish();
				}
			}
		});

		vibrationToggle = (ToggleButton) findViewById(R.id.vibration_onoff);
		vibrationToggle.setTypeface(tf);
		soundToggle = (ToggleButton) findViewById(R.id.sound_onoff);
		soundToggle.setTypeface(tf);
		previewToggle = (ToggleButton) findViewById(R.id.previewn_onoff);
		previewToggle.setTypeface(tf);

		Log.v("CHECK_TEST", "vibrationOn = " + vibrationOn);
		// The checked states are set before the listeners are attached below, so this setup does
		// not fire onCheckedChanged.
		if (vibrationOn) {
			vibrationToggle.setChecked(true);
		} else {
			vibrationToggle.setChecked(false);
		}

		if (soundOn) {
			soundToggle.setChecked(true);
		} else {
			soundToggle.setChecked(false);
		}

		if (previewOn) {
			previewToggle.setChecked(true);
		} else {
			previewToggle.setChecked(false);
		}

		vibrationToggle.setOnCheckedChangeListener(this);
		soundToggle.setOnCheckedChangeListener(this);
		previewToggle.setOnCheckedChangeListener(this);

		themeSelection = (RelativeLayout) findViewById(R.id.theme_selection_layout);
		themeSelection.setOnClickListener(this);
		languageSelection = (RelativeLayout) findViewById(R.id.language_selection_layout);
		languageSelection.setOnClickListener(this);
		numberStrings = (RelativeLayout) findViewById(R.id.string_selection_layout);
		numberStrings.setOnClickListener(this);
		setTheKeyboard = (RelativeLayout) findViewById(R.id.set_the_keyboard_button);
		setTheKeyboard.setOnClickListener(this);
	}

	@Override
	public void onPause() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard opened on the test field before the screen goes to the
		// background.
		imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
		super.onPause();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.language_selection_layout:
			Intent i2 = new Intent(this, LanguageSelectionActivity.class);
			startActivity(i2);
			break;
		case R.id.string_selection_layout:
			Intent i3 = new Intent(this, StringsForNumbersActivity.class);
			startActivity(i3);
			break;
		case R.id.theme_selection_layout:
			Log.v("RATE_TEST", "first = " + firstTime + ", rated = " + rated
					+ ", shown = " + rateShown + ", rateClick = "
					+ rateClickCounter);
			// Example: a stored count of 9 becomes 10 and takes the second branch, which resets it
			// to 0; a count of 10 with rateShown already true becomes 11 and wraps to 0 here.
			if (rated) {
				rateClickCounter++;
				if (rateClickCounter > 10) {
					rateClickCounter = 0;
				}
				editor.putInt(rateClick, rateClickCounter);
				SharedPreferencesCompat.apply(editor);
			}
			// The date-based prompt needs a returning, non-rated user, no prompt yet in this
			// process, and a stored date unlike today's.
			if (!firstTime
					&& !rated
					&& !rateShown
					&& !rateShownOn.equalsIgnoreCase(""
							+ calendar.get(Calendar.DAY_OF_MONTH) + "/"
							+ calendar.get(Calendar.MONTH))) {
				showRateDialog();
			} else if (rated && !rateShown && (rateClickCounter == 10)) {
				rateClickCounter = 0;
				editor.putInt(rateClick, rateClickCounter);
				SharedPreferencesCompat.apply(editor);
				showRateDialog();
			} else {
				// The theme screen is started for a result so a successful return can open the
				// keyboard on the test field.
				Intent i = new Intent(this, CustomizeActivity.class);
				startActivityForResult(i, THEME_REQUEST_CODE);
			}
			break;
		case R.id.set_the_keyboard_button:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
			// Same exit path as the header back arrow and the back key.
			if(!WAMS.getInstance().showInterstitial(this,getString(R.string.CustomizeKbBack), this)){
				finish();
			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		if(!WAMS.getInstance().showInterstitial(this,getString(R.string.CustomizeKbBack), this)){
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked on every resume, so returning after switching the system keyboard to another
		// app's closes this screen.
		if (!isEnabled()) {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {

		case R.id.vibration_onoff:
			editor.putBoolean("vibrate_on", vibrationToggle.isChecked());
			Log.v("CHECK_TEST", "check = " + vibrationToggle.isChecked());
			SharedPreferencesCompat.apply(editor);
			break;

		case R.id.sound_onoff:
			editor.putBoolean("sound_on", soundToggle.isChecked());
			Log.v("CHECK_TEST", "check = " + soundToggle.isChecked());
			SharedPreferencesCompat.apply(editor);
			break;

		case R.id.previewn_onoff:
			editor.putBoolean("popup_on", previewToggle.isChecked());
			Log.v("CHECK_TEST", "check = " + previewToggle.isChecked());
			SharedPreferencesCompat.apply(editor);
			break;
		}

		// Runs for every toggle change, after the preference write.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == THEME_REQUEST_CODE) {
			// After the theme is saved, focusing the test field and forcing the soft keyboard lets
			// the user try the new look at once.
			if (resultCode == RESULT_OK) {
				testEditText.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			}
		} else if (requestCode == 1234) {
			Intent i = new Intent(this, CustomizeActivity.class);
			startActivityForResult(i, THEME_REQUEST_CODE);
		}
	}

	/**
	 * Scans the enabled input methods for the one whose id matches the system default and returns
	 * whether that one belongs to this package; if the default is not among the enabled methods,
	 * the result stays false.
	 */
	public boolean isEnabled() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		boolean enabled = false;
		List<InputMethodInfo> mInputMethodProperties = imm
				.getEnabledInputMethodList();
		final int N = mInputMethodProperties.size();
		for (int i = 0; i < N; i++) {
			InputMethodInfo imi = mInputMethodProperties.get(i);
			if (imi.getId().equals(
					Settings.Secure.getString(getContentResolver(),
							Settings.Secure.DEFAULT_INPUT_METHOD))) {
				if (imi.getPackageName().equals(getPackageName())) {
					enabled = true;
				} else {
					enabled = false;
				}
			}
		}
		return enabled;
	}

	@Override
	public void onWAMSBannerReady(String actionID) {
			// A new banner replaces any earlier one in the layout; a null result leaves the layout
			// as it is.
			View banner = WAMS.getInstance().addBanner(this,getString(R.string.Banner));
			if(banner!=null){
				BannerLayout.removeAllViews();
				BannerLayout.addView(banner);
			}
			
	}

	@Override
	public void onInterstitialClose(String actionID) {
		// Only the exit interstitial ends the activity; other action ids leave it open.
		if(actionID.equalsIgnoreCase(getString(R.string.CustomizeKbBack))){
			finish();
		}
		
	}

	@Override
	public void onAppStartReady(boolean isCached) {
		
	}
}
