/*
 * Tests the keyboard customization screen in Robolectric: the theme buttons, the letter-colour
 * picker, and background photos from the gallery or the camera, which are sampled, turned by their
 * EXIF orientation and cropped through a dialog into the preview. The tests play the system's part
 * themselves: they grant or refuse storage, answer started activities with receiveResult, and
 * register MediaProvider under the "media" authority to serve the photo that writePhoto leaves in
 * galleryFile. galleryFile and cloudPhoto are static, so the provider Robolectric creates sees
 * what the running test set. AsyncTask work runs inline, so idling the main looper after a click
 * is enough to see its result.
 */
package com.garbelio.photo.kb.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.garbelio.photo.kb.GlobalKeyboardSettings;
import com.garbelio.photo.kb.LatinIME;
import com.garbelio.photo.kb.R;
import com.garbelio.photo.kb.TestKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomizeActivityTest {

	/**
	 * Permission requests show up as a started activity with this action, so tests take it off the
	 * queue before they look at the next started activity.
	 */
	static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
	/**
	 * PICKED is the gallery result the tests hand back and the only uri openFile serves; CAPTURED
	 * is what MediaProvider.call returns, and the camera test expects it as the capture's output
	 * uri.
	 */
	static final Uri PICKED = Uri.parse("content://media/external/images/media/7");
	static final Uri CAPTURED = Uri.parse("content://media/external/images/media/8");
	static File galleryFile;
	static boolean cloudPhoto;

	SharedPreferences sp;

	@Before
	public void setUp() {
		// CustomizeActivity keeps the last crop in static fields and GlobalKeyboardSettings holds
		// the saved location, so each test starts with all of them cleared.
		CustomizeActivity.croppedImage = null;
		CustomizeActivity.cropDone = false;
		cloudPhoto = false;
		GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION = "";
		// AsyncTask work runs on the calling thread, so a decode started by a click has finished
		// once the looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void colourPickerOpensOnTheSavedColourAndOkTintsTheLetters() {
		// Worked: with "#FF0000" saved, the screen opens with the letters tinted pure red using
		// SRC_ATOP, and the picker's old swatch shows red.
		sp.edit().putString("COLOR_PICKER_COLOR", "#FF0000").commit();
		CustomizeActivity customize = open();
		assertEquals(tint(Color.RED), letters(customize).getColorFilter());

		// A touch at the top-left of the saturation/brightness square picks a colour other than
		// red, and OK applies it.
		AlertDialog picker = pickColourAtTopLeft(customize);
		assertEquals(Color.RED, colourShown(picker, yuku.ambilwarna.R.id.ambilwarna_oldColor));
		int picked = colourShown(picker, yuku.ambilwarna.R.id.ambilwarna_newColor);
		assertNotEquals(Color.RED, picked);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(tint(picked), letters(customize).getColorFilter());

		// A touch at the bottom picks yet another colour, but Cancel leaves the letters in the
		// colour OK applied.
		picker = pickColourAtBottom(customize);
		assertNotEquals(picked, colourShown(picker, yuku.ambilwarna.R.id.ambilwarna_newColor));
		picker.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(tint(picked), letters(customize).getColorFilter());
	}

	@Test
	public void eachThemeButtonMarksItselfAndShowsItsOverlay() {
		// The saved layout is a zero-based index stored as a string: "5" marks the sixth button.
		sp.edit().putString(CustomizeActivity.PREF_KEYBOARD_LAYOUT, "5").commit();
		CustomizeActivity customize = open();
		assertMarked(customize, 5);

		int[] buttons = {R.id.pick_button_bg_1, R.id.pick_button_bg_2, R.id.pick_button_bg_3, R.id.pick_button_bg_4,
				R.id.pick_button_bg_5, R.id.pick_button_bg_6, R.id.pick_button_bg_7, R.id.pick_button_bg_8};
		// Each click moves the mark and the overlay to the clicked button alone.
		for (int theme = 0; theme < 8; theme++) {
			customize.findViewById(buttons[theme]).performClick();
			assertMarked(customize, theme);
		}
	}

	@Test
	public void galleryPhotoIsSampledTurnedAndCroppedIntoThePreview() throws Exception {
		// Storage is granted first, so the gallery button starts ACTION_PICK at once instead of
		// asking for permission.
		CustomizeActivity customize = openWithStorage();
		customize.findViewById(R.id.select_background_gallery).performClick();
		Intent pick = shadowOf(customize).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		pickFromGallery(customize, pick, ExifInterface.ORIENTATION_ROTATE_90);
		pressCropButton(R.id.done_crop_btn);

		// 1600x1500 sampled to 800x750, turned to 750x800, cropped to 3:2 in its middle
		Bitmap preview = preview(customize);
		assertEquals(750, preview.getWidth());
		assertEquals(500, preview.getHeight());
		// After the quarter turn clockwise the red left half is on top, so the top centre is red
		// and the bottom centre is blue.
		assertReddish(preview.getPixel(375, 20));
		assertBluish(preview.getPixel(375, 480));
	}

	@Test
	public void galleryPhotoWithNoFileOfItsOwnIsReadThroughItsProvider() throws Exception {
		CustomizeActivity customize = openWithStorage();
		customize.findViewById(R.id.select_background_gallery).performClick();
		// With cloudPhoto set, the provider's query returns no file path, so the photo can only be
		// read through openFile on PICKED.
		cloudPhoto = true;
		pickFromGallery(customize, shadowOf(customize).getNextStartedActivity(), ExifInterface.ORIENTATION_NORMAL);
		pressCropButton(R.id.done_crop_btn);

		// Unturned, 1600x1500 samples to 800x750, and the 3:2 crop keeps the full 800-pixel width.
		assertEquals(800, preview(customize).getWidth());
	}

	@Test
	public void cancelAndBackLeaveThePreviewAsItWas() throws Exception {
		CustomizeActivity customize = openWithStorage();
		customize.findViewById(R.id.select_background_gallery).performClick();
		Intent pick = shadowOf(customize).getNextStartedActivity();

		pickFromGallery(customize, pick, ExifInterface.ORIENTATION_NORMAL);
		// Cancel in the crop dialog leaves the preview with no drawable at all.
		pressCropButton(R.id.cancel_crop_btn);
		assertNull(((ImageView) customize.findViewById(R.id.select_background_image)).getDrawable());

		// A second pick of the same uri, left with back on its crop dialog, must not fill the
		// preview either.
		shadowOf(customize).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
		ShadowDialog.getLatestDialog().onBackPressed();
		ShadowLooper.idleMainLooper();
		assertNull(((ImageView) customize.findViewById(R.id.select_background_image)).getDrawable());
	}

	@Test
	public void cameraPhotoIsCroppedIntoThePreview() throws Exception {
		// The camera button needs the camera feature, and the provider is registered before the
		// click because the test expects the capture's output uri to be the one MediaProvider.call
		// returns.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		CustomizeActivity customize = openWithStorage();
		customize.findViewById(R.id.select_background_camera).performClick();
		Intent capture = shadowOf(customize).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		assertEquals(CAPTURED, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// The photo is written at chosenImagePath, where the activity looks for the camera's
		// picture; the result itself carries no data.
		writePhoto(new File(customize.chosenImagePath), 900, 300, ExifInterface.ORIENTATION_ROTATE_180);
		shadowOf(customize).receiveResult(capture, Activity.RESULT_OK, null);
		pressCropButton(R.id.done_crop_btn);

		// turned upside down: the red half is now on the right
		Bitmap preview = preview(customize);
		// 900x300 is not sampled, because halving its height to 150 falls below 720; the half turn
		// keeps 900x300, and a 3:2 crop at full height leaves 450x300.
		assertEquals(450, preview.getWidth());
		assertEquals(300, preview.getHeight());
		assertBluish(preview.getPixel(10, 150));
		assertReddish(preview.getPixel(440, 150));
	}

	@Test
	public void cameraPhotoArrivesAfterTheSystemMadeTheScreenAnew() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		grantStorage();
		// The first activity goes through pause, saveInstanceState, stop and destroy, as when the
		// system ends it while the camera runs.
		ActivityController<CustomizeActivity> killed = Robolectric.buildActivity(CustomizeActivity.class).setup();
		killed.get().findViewById(R.id.select_background_camera).performClick();
		writePhoto(new File(killed.get().chosenImagePath), 900, 300, ExifInterface.ORIENTATION_NORMAL);
		Bundle state = new Bundle();
		killed.pause().saveInstanceState(state).stop().destroy();

		// The new activity gets only the saved bundle, so the photo path has to come back from it
		// for the result to find the file; 450 is the 900x300 photo cropped to 3:2.
		CustomizeActivity customize = Robolectric.buildActivity(CustomizeActivity.class).setup(state).get();
		shadowOf(customize).callOnActivityResult(0, Activity.RESULT_OK, null);
		pressCropButton(R.id.done_crop_btn);
		assertEquals(450, preview(customize).getWidth());
	}

	@Test
	public void photoButtonsAskForStorageFirst() {
		// Nothing is granted here, so the gallery click asks for READ_EXTERNAL_STORAGE instead of
		// picking.
		CustomizeActivity customize = open();
		customize.findViewById(R.id.select_background_gallery).performClick();

		ShadowActivity.PermissionsRequest request = shadowOf(customize).getLastRequestedPermission();
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertEquals(REQUEST_PERMISSIONS, shadowOf(customize).getNextStartedActivity().getAction());

		// One result per requested permission; granting them carries on with the pick that was
		// asked for.
		customize.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
		assertEquals(Intent.ACTION_PICK, shadowOf(customize).getNextStartedActivity().getAction());
	}

	@Test
	public void storageRefusedForGoodOffersTheAppsSettings() {
		CustomizeActivity customize = open();
		customize.findViewById(R.id.select_background_camera).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(customize).getLastRequestedPermission();
		assertEquals(REQUEST_PERMISSIONS, shadowOf(customize).getNextStartedActivity().getAction());

		// Both refused: the dialog that follows offers the app's details page through its negative
		// button, addressed with a package: uri.
		customize.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
				new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();

		Intent settings = shadowOf(customize).getNextStartedActivity();
		assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
		assertEquals(Uri.parse("package:com.garbelio.photo.kb"), settings.getData());
	}

	@Test
	public void doneSavesTheCustomizationWhichComesBackOnTheNextOpening() throws Exception {
		// Follows the user's path: the keyboard enabled, chosen and running, then Customize opened
		// from the intent the settings screen starts.
		TestKeyboard.enableAndChoose();
		Robolectric.buildService(LatinIME.class).create();
		MainSettingsActivity settings = Robolectric.buildActivity(MainSettingsActivity.class).setup().get();
		settings.findViewById(R.id.theme_selection_layout).performClick();
		Intent customizeIntent = shadowOf(settings).getNextStartedActivity();
		grantStorage();
		CustomizeActivity customize = Robolectric.buildActivity(CustomizeActivity.class, customizeIntent).setup().get();

		// The third theme button, saved below as index "2"; the photo is the 800-pixel-wide crop
		// of the sampled gallery picture.
		customize.findViewById(R.id.pick_button_bg_3).performClick();
		AlertDialog picker = pickColourAtTopLeft(customize);
		int picked = colourShown(picker, yuku.ambilwarna.R.id.ambilwarna_newColor);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		customize.findViewById(R.id.select_background_gallery).performClick();
		pickFromGallery(customize, shadowOf(customize).getNextStartedActivity(), ExifInterface.ORIENTATION_NORMAL);
		pressCropButton(R.id.done_crop_btn);
		customize.findViewById(R.id.btn_done_customize).performClick();
		ShadowLooper.idleMainLooper();

		assertTrue(customize.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(customize).getResultCode());
		assertEquals("2", sp.getString(CustomizeActivity.PREF_KEYBOARD_LAYOUT, null));
		assertEquals(picked, Color.parseColor(sp.getString("COLOR_PICKER_COLOR", null)));
		// The saved path is also copied into GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION and
		// points to an image file 800 pixels wide.
		String saved = sp.getString("CUSTOM_IMAGE_LOCATION", null);
		assertEquals(saved, GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION);
		assertEquals(800, BitmapFactory.decodeFile(saved).getWidth());

		// Passing Customize's OK result back to the settings screen must show the soft keyboard on
		// its test field.
		shadowOf(settings).receiveResult(customizeIntent, Activity.RESULT_OK, null);
		assertTrue(shadowOf(TestKeyboard.imm()).isSoftInputVisible());
		assertTrue(settings.findViewById(R.id.test_edit_text).isFocused());

		// With the static crop cleared, the reopened preview can only come from the saved file,
		// and the saved theme and colour must come back with it.
		CustomizeActivity.croppedImage = null;
		customize = open();
		assertEquals(800, preview(customize).getWidth());
		assertMarked(customize, 2);
		assertEquals(tint(picked), letters(customize).getColorFilter());
	}

	@Test
	public void aCropLeftWithBackIsNotSavedByTheNextOpeningsDone() throws Exception {
		CustomizeActivity customize = openWithStorage();
		customize.findViewById(R.id.select_background_gallery).performClick();
		pickFromGallery(customize, shadowOf(customize).getNextStartedActivity(), ExifInterface.ORIENTATION_NORMAL);
		pressCropButton(R.id.done_crop_btn);
		// Back finishes the screen with a crop made but not saved; Done on the next opening must
		// still save an empty location.
		customize.findViewById(R.id.back_button).performClick();
		assertTrue(customize.isFinishing());

		customize = open();
		customize.findViewById(R.id.btn_done_customize).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("", sp.getString("CUSTOM_IMAGE_LOCATION", null));
	}

	@Test
	public void sampleSizeHalvesWhileBothHalvesStayAboveTheRequest() {
		CustomizeActivity customize = open();
		// The expected sizes double while both the halved width and the halved height stay at
		// least the request: 700 is already below 720, giving 1; 1400 halves to 700, giving 1;
		// 1500 halves once to 750, giving 2; 4000x3000 halves to 2000x1500 and then to 1000x750,
		// giving 4.
		assertEquals(1, customize.calculateInSampleSize(bounds(700, 2000), 720, 720));
		assertEquals(1, customize.calculateInSampleSize(bounds(1400, 1400), 720, 720));
		assertEquals(2, customize.calculateInSampleSize(bounds(1500, 1500), 720, 720));
		assertEquals(4, customize.calculateInSampleSize(bounds(4000, 3000), 720, 720));
	}

	@Test
	public void photosAreTurnedAsTheirOrientationSays() throws Exception {
		CustomizeActivity customize = open();
		// Each case holds the EXIF orientation, then the expected width and height of the decoded
		// 60x20 photo; quarter turns swap the two sides.
		int[][] cases = {{ExifInterface.ORIENTATION_NORMAL, 60, 20}, {ExifInterface.ORIENTATION_ROTATE_90, 20, 60},
				{ExifInterface.ORIENTATION_ROTATE_180, 60, 20}, {ExifInterface.ORIENTATION_ROTATE_270, 20, 60}};
		for (int[] c : cases) {
			File file = new File(customize.getCacheDir(), "photo" + c[0] + ".jpg");
			writePhoto(file, 60, 20, c[0]);
			customize.chosenImagePath = file.getAbsolutePath();
			Bitmap bmp = customize.decodeSampledBitmapFromResource(Uri.fromFile(file), 720, 720, 0);
			assertEquals(c[1], bmp.getWidth());
			assertEquals(c[2], bmp.getHeight());
			// the left half is red: after a quarter turn clockwise it is on top, after a half turn on the right
			int corner = bmp.getPixel(2, 2);
			if (c[0] == ExifInterface.ORIENTATION_ROTATE_180 || c[0] == ExifInterface.ORIENTATION_ROTATE_270) {
				assertBluish(corner);
			} else {
				assertReddish(corner);
			}
		}
	}

	// what the system does

	static CustomizeActivity open() {
		// setup() takes the activity through create, start and resume and makes it visible, so its
		// views are laid out before a test clicks.
		return Robolectric.buildActivity(CustomizeActivity.class).setup().get();
	}

	static CustomizeActivity openWithStorage() {
		grantStorage();
		return open();
	}

	static void grantStorage() {
		// Read and write storage are both granted, so neither photo button asks for permission.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	static void pickFromGallery(CustomizeActivity customize, Intent pick, int orientation) throws Exception {
		// The file and the provider are ready before receiveResult delivers PICKED, so the photo
		// can be read as soon as the result arrives.
		galleryFile = new File(customize.getCacheDir(), "gallery.jpg");
		writePhoto(galleryFile, 1600, 1500, orientation);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		shadowOf(customize).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(PICKED));
	}

	static void pressCropButton(int id) {
		// The crop dialog is the latest one shown; idling lets the crop's result reach the
		// preview.
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** A photo whose left half is red and right half blue, with the given EXIF orientation. */
	static void writePhoto(File file, int width, int height, int orientation) throws Exception {
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		for (int x = 0; x < width / 2; x++) {
			for (int y = 0; y < height; y++) {
				bmp.setPixel(x, y, Color.RED);
			}
		}
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 95 JPEG shifts the colours slightly, which is why assertReddish and
			// assertBluish use thresholds rather than exact values.
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// compress writes no EXIF data, so the orientation tag is added to the saved file
		// afterwards.
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
	}

	static AlertDialog pickColourAtTopLeft(CustomizeActivity customize) {
		return pickColour(customize, false);
	}

	static AlertDialog pickColourAtBottom(CustomizeActivity customize) {
		return pickColour(customize, true);
	}

	/**
	 * Opens the picker from the colour swatch and touches the saturation/brightness square on its
	 * left edge, at the top or at the bottom; the dialog is returned still open, for the test to
	 * press OK or Cancel.
	 */
	static AlertDialog pickColour(CustomizeActivity customize, boolean bottom) {
		customize.findViewById(R.id.font_color_image).performClick();
		ShadowLooper.idleMainLooper();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		View satVal = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
		satVal.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0,
				bottom ? satVal.getMeasuredHeight() : 0, 0));
		return picker;
	}

	static int colourShown(AlertDialog picker, int id) {
		// The old and new swatches show their colours as ColorDrawable backgrounds.
		return ((ColorDrawable) picker.findViewById(id).getBackground()).getColor();
	}

	/** The media store's part: the picked image's path and contents, and the camera's file scanned in. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, CAPTURED);
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row in the DATA column: the gallery file's path, or null when cloudPhoto is set,
			// so the photo then has to be read through openFile.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {cloudPhoto ? null : galleryFile.getAbsolutePath()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Only PICKED is served; any other uri fails as a missing file.
			if (!PICKED.equals(uri)) {
				throw new FileNotFoundException(uri.toString());
			}
			return ParcelFileDescriptor.open(galleryFile, ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// what the screen shows

	static Bitmap preview(CustomizeActivity customize) {
		// Throws when the preview holds no bitmap; tests that expect an empty preview check
		// getDrawable with assertNull instead.
		return ((BitmapDrawable) ((ImageView) customize.findViewById(R.id.select_background_image)).getDrawable()).getBitmap();
	}

	static Drawable letters(CustomizeActivity customize) {
		return ((ImageView) customize.findViewById(R.id.font_color_overlay)).getDrawable();
	}

	static PorterDuffColorFilter tint(int color) {
		// Letter tints are compared by value: two PorterDuffColorFilters are equal when their
		// colour and mode are equal.
		return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	static void assertMarked(CustomizeActivity customize, int theme) {
		int[] buttons = {R.id.pick_button_bg_1, R.id.pick_button_bg_2, R.id.pick_button_bg_3, R.id.pick_button_bg_4,
				R.id.pick_button_bg_5, R.id.pick_button_bg_6, R.id.pick_button_bg_7, R.id.pick_button_bg_8};
		int[] overlays = {R.drawable.theme_overlay_1, R.drawable.theme_overlay_2, R.drawable.theme_overlay_3,
				R.drawable.theme_overlay_4, R.drawable.theme_overlay_5, R.drawable.theme_overlay_6,
				R.drawable.theme_overlay_7, R.drawable.theme_overlay_8};
		// The marked button's background must be created from btn_theme_selected and every other
		// one must be a transparent ColorDrawable; the overlay image must be that theme's own.
		for (int i = 0; i < 8; i++) {
			Drawable background = customize.findViewById(buttons[i]).getBackground();
			if (i == theme) {
				assertEquals(R.drawable.btn_theme_selected, shadowOf(background).getCreatedFromResId());
			} else {
				assertEquals(Color.TRANSPARENT, ((ColorDrawable) background).getColor());
			}
		}
		ImageView overlay = (ImageView) customize.findViewById(R.id.theme_buttons_overlay);
		assertEquals(overlays[theme], shadowOf(overlay.getDrawable()).getCreatedFromResId());
	}

	static BitmapFactory.Options bounds(int width, int height) {
		// Holds only the sizes that a bounds-only decode fills in, which is all that
		// calculateInSampleSize is given here.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}

	static void assertReddish(int pixel) {
		// The pixel's hex value becomes the failure message; the thresholds allow for JPEG colour
		// loss.
		assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);
	}

	static void assertBluish(int pixel) {
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
	}
}
