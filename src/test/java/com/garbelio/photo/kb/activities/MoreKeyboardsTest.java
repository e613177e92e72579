/*
 * Checks the screen that lists other keyboards from a promotion server, with one promoted app
 * shown above the list. AsyncTasks run inline on the calling thread, and the main looper is idled
 * after setup so fetched data reaches the views before any assertion. Images arrive later, and
 * loaded() polls for them. Some tests rewrite the served one_app.xml or set proxy properties, so
 * the @After method writes back the saved bytes and clears the proxy settings before the next
 * test.
 */
package com.garbelio.photo.kb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbelio.photo.kb.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Runs against the promotion server's stand-in, started by stubs/promo-server from target/promo. */
@RunWith(RobolectricTestRunner.class)
public class MoreKeyboardsTest {

	/**
	 * Description of the promoted app as the server hands it out; one test edits it and then
	 * deletes it.
	 */
	static final File ONE_APP = new File("target/promo/content/apps/one_app/one_app.xml");
	/**
	 * Contents read before each test so they can be written back afterwards.
	 */
	byte[] oneApp;

	@Before
	public void setUp() throws Exception {
		// Runnable::run makes every AsyncTask execute on the caller, so the network work completes
		// inside setup.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		oneApp = Files.readAllBytes(ONE_APP.toPath());
	}

	@After
	public void restoreTheServer() throws Exception {
		// Files.write creates the file again if a test deleted it.
		Files.write(ONE_APP.toPath(), oneApp);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	@Test
	public void listsTheServedKeyboardsButThisOneAndThePromoAndOpensTheirLinks() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		main.findViewById(R.id.more_keyboards).performClick();
		MoreKeyboards more = Robolectric.buildActivity(MoreKeyboards.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ShadowLooper.idleMainLooper();

		ListView list = (ListView) more.findViewById(R.id.keyboard_list_view);
		// Only two rows remain once this keyboard and the promoted app are left out of the served
		// list.
		assertEquals(2, list.getCount());
		assertEquals("Neon Keyboard", title(list.getChildAt(0)));
		assertEquals("Love Keyboard", title(list.getChildAt(1)));
		// The widths belong to the served pictures, read only after loaded() sees a
		// BitmapDrawable.
		assertEquals(48, loaded((ImageView) list.getChildAt(1).findViewById(R.id.latestAppIcon)).getIntrinsicWidth());
		assertEquals(View.GONE, more.findViewById(R.id.emptyListText).getVisibility());

		assertEquals(View.VISIBLE, more.findViewById(R.id.promo_app).getVisibility());
		assertEquals("Emoji Keyboard", ((TextView) more.findViewById(R.id.one_app_title)).getText().toString());
		assertEquals(160, loaded((ImageView) more.findViewById(R.id.one_app_promo_feature)).getIntrinsicWidth());

		// Clicking row 1 opens the market page of the app it lists.
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertEquals(Uri.parse("market://details?id=com.garbelio.love.kb"), opened(more));
		more.findViewById(R.id.one_app_button).performClick();
		assertEquals(Uri.parse("market://details?id=com.garbelio.emoji.kb"), opened(more));
	}

	@Test
	public void promoStaysHiddenWhenItsFileIsMissingOrNamesThisApp() throws Exception {
		// Naming this app in the promo file hides the promo just as a missing file does, and
		// neither changes the list.
		Files.write(ONE_APP.toPath(), new String(oneApp, StandardCharsets.UTF_8)
				.replace("com.garbelio.emoji.kb", "com.garbelio.photo.kb").getBytes(StandardCharsets.UTF_8));
		MoreKeyboards more = open();
		assertEquals(View.GONE, more.findViewById(R.id.promo_app).getVisibility());
		assertEquals(2, ((ListView) more.findViewById(R.id.keyboard_list_view)).getCount());

		// delete returning true confirms the file existed, so the missing-file case really runs.
		assertTrue(ONE_APP.delete());
		more = open();
		assertEquals(View.GONE, more.findViewById(R.id.promo_app).getVisibility());
		assertEquals(2, ((ListView) more.findViewById(R.id.keyboard_list_view)).getCount());
	}

	@Test
	public void unreachableServerShowsTheEmptyListText() {
		// every connection goes through a proxy that nothing answers
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");

		MoreKeyboards more = open();

		assertEquals(View.VISIBLE, more.findViewById(R.id.emptyListText).getVisibility());
		// A failed fetch hides both the list and the promo and shows only the empty text.
		assertEquals(View.GONE, more.findViewById(R.id.keyboard_list_view).getVisibility());
		assertEquals(View.GONE, more.findViewById(R.id.promo_app).getVisibility());
	}

	@Test
	public void backButtonAndBackKeyCloseTheScreen() {
		MoreKeyboards more = open();
		more.findViewById(R.id.back_button).performClick();
		assertTrue(more.isFinishing());

		more = open();
		more.onBackPressed();
		assertTrue(more.isFinishing());
	}

	static MoreKeyboards open() {
		MoreKeyboards more = Robolectric.buildActivity(MoreKeyboards.class).setup().get();
		// Idling runs the results posted by the inline tasks, so the views are filled when this
		// returns.
		ShadowLooper.idleMainLooper();
		return more;
	}

	static String title(View item) {
		return ((TextView) item.findViewById(R.id.latestAppTitle)).getText().toString();
	}

	/** Waits for the image loader to show the served picture. */
	static Drawable loaded(ImageView image) {
		// Up to 100 tries 50 ms apart, about five seconds. After that the current drawable is
		// returned anyway, and the width assertion then fails.
		for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt during the wait becomes a test failure.
				throw new AssertionError(e);
			}
		}
		return image.getDrawable();
	}

	static Uri opened(MoreKeyboards more) {
		// Takes the next started intent and requires it to be a VIEW intent before returning its
		// link.
		Intent intent = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		return intent.getData();
	}
}
