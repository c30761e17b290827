/*
 * Runs the app once as a launcher would, with the stub server, and reports the main screen's state
 * on standard output and as a PNG file. NATIVE graphics mode makes Robolectric draw real pixels,
 * which the screenshot needs.
 */
package com.calnevan.stressbuster;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ViewFlipper;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): the host's part and no more. It serves stubs/pictures with the app's own
 * version as the latest, starts the launcher activity, prints what the screen shows and writes
 * target/screen.png. `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		Host.serveStubs();
		ViewFlipperSampleActivity screen = Host.<ViewFlipperSampleActivity>launch().get();
		ViewFlipper flipper = screen.findViewById(R.id.view_flipper);
		// The result is ignored on purpose: the report is printed whether a picture loaded, a
		// dialog appeared, or 20 s passed.
		Host.waitFor(() -> Host.loaded(flipper.getCurrentView())
				|| Host.dialog("Update the App Version") != null || Host.dialog("No Internet Connection") != null);
		System.out.println("picture shown: " + (Host.loaded(flipper.getCurrentView()) ? screen.extraText : "none"));
		System.out.println("hint overlay visible: " + (screen.overlay.getVisibility() == View.VISIBLE));
		System.out.println("share row visible: " + (screen.sharebuttonlay.getVisibility() == View.VISIBLE));
		System.out.println("exit row visible: " + (screen.exitbuttonlay.getVisibility() == View.VISIBLE));
		System.out.println("reminder toggle on: " + screen.toggle.isChecked());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				// The cast assumes that every dialog shown is an AlertDialog.
				System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle());
			}
		}
		View root = screen.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, and its target folder must already exist.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/screen.png");
	}
}
