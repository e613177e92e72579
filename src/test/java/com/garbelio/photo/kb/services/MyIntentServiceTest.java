/*
 * Calls MyIntentService.onHandleIntent directly on the test thread and checks whether it started
 * Main. If the keyboard is already enabled, Main is started. Because the call blocks, the second
 * test only returns if the service stops waiting by itself when the keyboard is never enabled.
 */
package com.garbelio.photo.kb.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garbelio.photo.kb.TestKeyboard;
import com.garbelio.photo.kb.activities.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyIntentServiceTest {

	@Test
	public void bringsMainBackOnceTheKeyboardIsEnabled() {
		TestKeyboard.enable();

		// The intent is null, so the outcome can depend only on the keyboard state.
		Robolectric.buildIntentService(MyIntentService.class).create().get().onHandleIntent(null);

		// Robolectric records the start on the application's shadow.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Main.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void givesUpWithoutStartingMainWhenTheKeyboardIsNeverEnabled() {
		Robolectric.buildIntentService(MyIntentService.class).create().get().onHandleIntent(null);

		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
