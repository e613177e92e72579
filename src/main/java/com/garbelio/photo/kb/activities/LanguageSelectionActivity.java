/*
 * Shows every language of the resource list and saves the chosen codes. onCreate fills the static
 * map of code to chosen state, and the count, from "selected_languages"; the list adapter is then
 * created with the names. Save joins the chosen codes in list order and writes them back, which
 * the keyboard's preference listener picks up. Back goes through a WAMS interstitial before
 * closing.
 */
package com.garbelio.photo.kb.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.SharedPreferencesCompat;
import com.garbelio.photo.kb.adapters.LanguageListRecyclerAdapter;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class LanguageSelectionActivity extends WAMSActivity {

	/**
	 * Static, and rebuilt with the count on every onCreate, so choices from an earlier visit don't
	 * carry over.
	 */
	public static HashMap<String, Boolean> checkedLanguagesArray = new HashMap<String, Boolean>();
	public static int numberOfSelectedLanguages = 0;

	View header;
	ImageView backButton;
	RecyclerView languagesRecyclerView;
	RelativeLayout saveButton;
	SharedPreferences sp;
	SharedPreferences.Editor editor;
	String[] languageNames;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language_selection);

		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();

		// every language code of the list, true where it was chosen
		languageNames = getResources().getStringArray(R.array.languages_list_array);
		// The default "en" matches the keyboard's own default.
		List<String> selected = Arrays.asList(sp.getString("selected_languages", "en").split(","));
		checkedLanguagesArray = new HashMap<String, Boolean>();
		numberOfSelectedLanguages = 0;
		for (String name : languageNames) {
			String lang = languageCode(name);
			checkedLanguagesArray.put(lang, selected.contains(lang));
			if (selected.contains(lang)) {
				numberOfSelectedLanguages++;
			}
		}

		languagesRecyclerView = (RecyclerView) findViewById(R.id.languages_recycler_view);
		languagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		languagesRecyclerView.setAdapter(new LanguageListRecyclerAdapter(this, languageNames));

		header = findViewById(R.id.header);
		backButton = (ImageView) header.findViewById(R.id.back_button);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		saveButton = (RelativeLayout) findViewById(R.id.save_languages);
		saveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				StringBuilder languages = new StringBuilder();
				for (String name : languageNames) {
					String lang = languageCode(name);
					// Every code in the list got an entry in onCreate, so this lookup has a value
					// to unbox.
					if (checkedLanguagesArray.get(lang)) {
						// A comma is added only between codes: en and de give "en,de", and
						// choosing none gives "".
						languages.append(languages.length() > 0 ? "," : "").append(lang);
					}
				}
				editor.putString("selected_languages", languages.toString());
				SharedPreferencesCompat.apply(editor);
				finish();
			}
		});
	}

	// the language code is the two characters before the closing bracket at the end of the name
	private static String languageCode(String name) {
		// "Deutsch (de)" (12 characters) gives substring(9, 11), which is "de". Names shorter than
		// three characters would throw.
		return name.substring(name.length() - 3, name.length() - 1);
	}

	@Override
	public void onBackPressed() {
		// If showInterstitial returns false, the activity closes at once; otherwise it closes in
		// onInterstitialClose.
		if (!WAMS.getInstance().showInterstitial(this, getString(R.string.OtherBack), this)) {
			finish();
		}
	}

	@Override
	public void onInterstitialClose(String location) {
		// Only the close of this back-button interstitial ends the activity.
		if (location.equalsIgnoreCase(getString(R.string.OtherBack))) {
			finish();
		}
	}
}
