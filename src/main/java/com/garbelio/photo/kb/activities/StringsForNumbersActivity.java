/*
 * Lets the user edit ten strings, one per digit 0 to 9. They are kept in the default shared
 * preferences under num_string_0 to num_string_9. initializeViews loads each saved value, or an
 * empty string when none is stored, into its field and applies a font from assets. onPause writes
 * all ten back, so any way of leaving the screen keeps the edits. onResume closes the screen when
 * the current default input method does not belong to this package, and back navigation goes
 * through a WAMS interstitial before finishing.
 */
package com.garbelio.photo.kb.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.SharedPreferencesCompat;
import com.wamslib.WAMSActivity;

import java.util.List;

public class StringsForNumbersActivity extends WAMSActivity{
	
	RelativeLayout BannerLayout;
	EditText text0, text1, text2, text3, text4, text5, text6, text7, text8, text9;
	RelativeLayout saveButton;
	TextView hotkeysSaveText;
	TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9;
	
	Typeface tf;
	View header;
	ImageView backButton;
	/**
	 * sp and editor must be assigned before initializeViews runs, because it reads the saved
	 * values through sp.
	 */
	SharedPreferences sp;
	/**
	 * A single editor is kept for the activity's lifetime, and every save reuses it.
	 */
	SharedPreferences.Editor editor;
	boolean cmsShouldExit = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_strings_for_numbers);
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();
		
		// Also assigns backButton and the text fields, so it must run before any listener below
		// touches them.
		initializeViews();
		
		saveButton = (RelativeLayout) findViewById(R.id.hotkeys_save_btn);
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//save values on button click
				editor.putString("num_string_0", text0.getText().toString());
				editor.putString("num_string_1", text1.getText().toString());
				editor.putString("num_string_2", text2.getText().toString());
				editor.putString("num_string_3", text3.getText().toString());
				editor.putString("num_string_4", text4.getText().toString());
				editor.putString("num_string_5", text5.getText().toString());
				editor.putString("num_string_6", text6.getText().toString());
				editor.putString("num_string_7", text7.getText().toString());
				editor.putString("num_string_8", text8.getText().toString());
				editor.putString("num_string_9", text9.getText().toString());
				SharedPreferencesCompat.apply(editor);
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!com.wamslib.WAMS.getInstance().showInterstitial(
						StringsForNumbersActivity.this,
						getString(R.string.OtherBack),
						StringsForNumbersActivity.this)) {
					finish();
				}
				
			}
		});
		
		// Returns to MainSettingsActivity. The field values are persisted by onPause as this
		// activity leaves the foreground.
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("BACK_INTENT", "SAVE BUTTON");
				Intent backIntent = new Intent(StringsForNumbersActivity.this, MainSettingsActivity.class);
	    		// With CLEAR_TOP, if MainSettingsActivity is already in the task, the activities
	    		// above it, this one included, are finished and that instance is brought forward.
	    		backIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(backIntent);
				
			}
		});
	}
	
	/**
	 * Each EditText is filled from its preference key and shares one Typeface with the labels. For
	 * example, with num_string_3 unset, text3 shows an empty string.
	 */
	private void initializeViews() {
		tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
		BannerLayout = (RelativeLayout) findViewById(R.id.adsdkContent);
		
		header = findViewById(R.id.header);
		backButton = (ImageView) header.findViewById(R.id.back_button);
		
		text0 = (EditText) findViewById(R.id.number_0_text);
		text0.setText(sp.getString("num_string_0", ""));
		text0.setTypeface(tf);
		text1 = (EditText) findViewById(R.id.number_1_text);
		text1.setText(sp.getString("num_string_1", ""));
		text1.setTypeface(tf);
		text2 = (EditText) findViewById(R.id.number_2_text);
		text2.setText(sp.getString("num_string_2", ""));
		text2.setTypeface(tf);
		text3 = (EditText) findViewById(R.id.number_3_text);
		text3.setText(sp.getString("num_string_3", ""));
		text3.setTypeface(tf);
		text4 = (EditText) findViewById(R.id.number_4_text);
		text4.setText(sp.getString("num_string_4", ""));
		text4.setTypeface(tf);
		text5 = (EditText) findViewById(R.id.number_5_text);
		text5.setText(sp.getString("num_string_5", ""));
		text5.setTypeface(tf);
		text6 = (EditText) findViewById(R.id.number_6_text);
		text6.setText(sp.getString("num_string_6", ""));
		text6.setTypeface(tf);
		text7 = (EditText) findViewById(R.id.number_7_text);
		text7.setText(sp.getString("num_string_7", ""));
		text7.setTypeface(tf);
		text8 = (EditText) findViewById(R.id.number_8_text);
		text8.setText(sp.getString("num_string_8", ""));
		text8.setTypeface(tf);
		text9 = (EditText) findViewById(R.id.number_9_text);
		text9.setText(sp.getString("num_string_9", ""));
		text9.setTypeface(tf);
		
		saveButton = (RelativeLayout) findViewById(R.id.save_languages);
		
		hotkeysSaveText = (TextView) findViewById(R.id.hotkeys_save_text);
		tv0 = (TextView) findViewById(R.id.text_view_0);
		tv0.setTypeface(tf);
		tv1 = (TextView) findViewById(R.id.text_view_1);
		tv1.setTypeface(tf);
		tv2 = (TextView) findViewById(R.id.text_view_2);
		tv2.setTypeface(tf);
		tv3 = (TextView) findViewById(R.id.text_view_3);
		tv3.setTypeface(tf);
		tv4 = (TextView) findViewById(R.id.text_view_4);
		tv4.setTypeface(tf);
		tv5 = (TextView) findViewById(R.id.text_view_5);
		tv5.setTypeface(tf);
		tv6 = (TextView) findViewById(R.id.text_view_6);
		tv6.setTypeface(tf);
		tv7 = (TextView) findViewById(R.id.text_view_7);
		tv7.setTypeface(tf);
		tv8 = (TextView) findViewById(R.id.text_view_8);
		tv8.setTypeface(tf);
		tv9 = (TextView) findViewById(R.id.text_view_9);
		tv9.setTypeface(tf);
		hotkeysSaveText.setTypeface(tf);
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
		// The puts collect in the shared editor and take effect through
		// SharedPreferencesCompat.apply. They run on every pause, including back navigation and
		// the save button.
		editor.putString("num_string_0", text0.getText().toString());
		editor.putString("num_string_1", text1.getText().toString());
		editor.putString("num_string_2", text2.getText().toString());
		editor.putString("num_string_3", text3.getText().toString());
		editor.putString("num_string_4", text4.getText().toString());
		editor.putString("num_string_5", text5.getText().toString());
		editor.putString("num_string_6", text6.getText().toString());
		editor.putString("num_string_7", text7.getText().toString());
		editor.putString("num_string_8", text8.getText().toString());
		editor.putString("num_string_9", text9.getText().toString());
		SharedPreferencesCompat.apply(editor);
	}
	
	@Override
	public void onBackPressed() {
		if (!com.wamslib.WAMS.getInstance().showInterstitial(
				StringsForNumbersActivity.this,
				getString(R.string.OtherBack),
				StringsForNumbersActivity.this)) {
			finish();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Finishes as soon as the screen returns while another keyboard is the default, for
		// example after the user switches input method in system settings.
		if (!isEnabled()) {
			finish();
		}
		
		if (cmsShouldExit) {
			finish();
		}
	}

	/**
	 * Walks the enabled input methods and finds the one whose id equals the secure
	 * DEFAULT_INPUT_METHOD setting. It returns true only if that entry's package is this app's. An
	 * empty list, or no id matching, leaves the result false. The loop does not stop early, so the
	 * last matching entry decides.
	 */
	public boolean isEnabled() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();
		
		final int N = mInputMethodProperties.size();
		boolean enabled = false;
		for (int i = 0; i < N; i++) {
			InputMethodInfo imi = mInputMethodProperties.get(i);
			// The secure setting is read again on each pass. A null value never equals an id, so
			// no entry matches.
			if (imi.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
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
	public void onWAMSBannerReady(String location) {
		// A null view from addBanner keeps the current banner in place.
		View v= com.wamslib.WAMS.getInstance().addBanner(this, getString(R.string.Banner));
    	if (v != null) {
    		BannerLayout.removeAllViews();
    		BannerLayout.addView(v);
    	}
	}

	@Override
	public void onAppStartReady(boolean launch) {
		
	}

	@Override
	public void onInterstitialClose(String location) {
		// Only the interstitial shown for back navigation finishes the activity; others return to
		// the editor.
		if (location.equalsIgnoreCase(getString(R.string.OtherBack))) {
			finish();
		}
	}
	
}
