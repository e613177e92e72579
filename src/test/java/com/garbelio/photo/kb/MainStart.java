/*
 * Starts the Main activity in Robolectric as the launcher would and prints the text of each
 * visible TextView on its content view, and also on the latest dialog's decor view if that dialog
 * is showing. It then renders the content view into a PNG at target/main.png.
 */
package com.garbelio.photo.kb;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbelio.photo.kb.activities.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The program's start: launches Main as the launcher does, prints what its screen shows and
 * writes a picture of it to target/main.png. Not part of the test suite; run it with
 * mvn -q test -Dtest=MainStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainStart {

	@Test
	public void start() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		View screen = main.findViewById(android.R.id.content);
		System.out.println("Main shows:");
		print(screen);
		// getLatestDialog returns null when Main has shown no dialog, and the latest one may
		// already be dismissed, so both checks are needed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog on top:");
			print(dialog.getWindow().getDecorView());
		}
		// The bitmap takes the content view's laid-out size, which exists because setup() has run.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/main.png");
	}

	private static void print(View view) {
		// A view that is not VISIBLE is skipped together with all of its children; buttons print
		// too, because they are TextViews.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
