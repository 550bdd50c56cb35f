/*
 * Prints the title and message of each alert dialog shown at start-up and the category names, then
 * lays the window out at 480 by 800 pixels and draws it into a bitmap saved as PNG. Native
 * graphics mode lets the drawing produce real pixels.
 */
package de.brisabex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host here: {@code mvn test -Dtest=Start}. Prints each dialog
 * shown and writes a picture of the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivity main = App.start();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + ": "
						+ shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		String menu = "Menu:";
		for (int i = 0; i < App.categories(main).getChildCount(); i++) {
			menu += " " + ((TextView) App.categories(main).getChildAt(i)).getText();
		}
		System.out.println(menu);
		View screen = main.getWindow().getDecorView();
		// The decor view is measured and laid out at that size before drawing, so the picture does
		// not depend on the size Robolectric gave the window.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
