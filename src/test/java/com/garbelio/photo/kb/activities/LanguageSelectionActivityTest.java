/*
 * Drives the language picker screen through Robolectric and checks which boxes it shows ticked and
 * what it saves. open() builds a fully set-up activity each time, and box() reaches a row's
 * checkbox through the RecyclerView's view holder at an adapter position. Positions follow the
 * order in the comment below, so 0 is en and 6 is sr. The tests seed and read the default shared
 * preferences under "selected_languages" as comma-joined codes. They also read the static count
 * numberOfSelectedLanguages, which reflects the activity opened last.
 */
package com.garbelio.photo.kb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;

import com.garbelio.photo.kb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LanguageSelectionActivityTest {

	// languages_list_array: en de es fr it pt sr

	@Test
	public void englishAloneIsChosenUntilAChoiceIsSaved() {
		LanguageSelectionActivity languages = open();

		assertTrue(box(languages, 0).isChecked());
		assertFalse(box(languages, 1).isChecked());
		// With nothing saved, only English is ticked, so the count is 1.
		assertEquals(1, LanguageSelectionActivity.numberOfSelectedLanguages);
	}

	@Test
	public void upToFourCanBeChosenAndTheChoiceIsSaved() {
		// Seeding "de,fr" ticks positions 1 and 3 and leaves English unticked.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("selected_languages", "de,fr").commit();
		LanguageSelectionActivity languages = open();
		assertFalse(box(languages, 0).isChecked());
		assertTrue(box(languages, 1).isChecked());
		assertTrue(box(languages, 3).isChecked());

		// it and pt join de and fr to make four, so the click on sr is a fifth pick. It is
		// refused: the box stays unticked and a toast shows the limit message.
		box(languages, 4).performClick();
		box(languages, 5).performClick();
		box(languages, 6).performClick();
		assertFalse(box(languages, 6).isChecked());
		assertEquals(languages.getString(R.string.select_max_4_lang), ShadowToast.getTextOfLatestToast());

		// Unticking de frees a slot, so the same click on sr is now accepted.
		box(languages, 1).performClick();
		box(languages, 6).performClick();
		assertFalse(box(languages, 1).isChecked());
		assertTrue(box(languages, 6).isChecked());

		languages.findViewById(R.id.save_languages).performClick();
		assertTrue(languages.isFinishing());
		// Saving finishes the screen and stores the four ticked codes. Reopening reads them back
		// and gives a count of 4.
		assertEquals("fr,it,pt,sr", PreferenceManager.getDefaultSharedPreferences(languages)
				.getString("selected_languages", null));
		languages = open();
		assertTrue(box(languages, 3).isChecked());
		assertFalse(box(languages, 1).isChecked());
		assertEquals(4, LanguageSelectionActivity.numberOfSelectedLanguages);
	}

	private static LanguageSelectionActivity open() {
		return Robolectric.buildActivity(LanguageSelectionActivity.class).setup().get();
	}

	private static CheckBox box(LanguageSelectionActivity activity, int position) {
		RecyclerView list = (RecyclerView) activity.findViewById(R.id.languages_recycler_view);
		// findViewHolderForAdapterPosition returns null for rows not laid out, so this relies on
		// all seven rows being bound after setup().
		return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.lang_checkbox_item);
	}
}
