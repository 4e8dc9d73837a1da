/*
 * Launches Main, prints the text of every shown TextView in its window with the view's resource
 * name, and saves a PNG of the screen.
 */
package com.fenbevan.android.translator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches Main from the launcher intent against the stand-in servers, prints the
 * screen's visible texts and writes target/main.png. Run by `mvn -B test -Dtest=StartMain`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain extends AppTest {

	@Test
	public void start() throws Exception {
		Main main = launch();
		View screen = main.getWindow().getDecorView();
		System.out.println("Main, " + screen.getWidth() + "x" + screen.getHeight() + ":");
		print(screen);
		// The bitmap matches the decor view's size. Native graphics mode makes draw paint real
		// pixels into it.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target folder does not exist, so this needs a build that
		// has made it.
		try (OutputStream out = new FileOutputStream("target/main.png")) {
			// PNG is lossless, so Android ignores the quality argument here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/main.png");
	}

	private static void print(View view) {
		// isShown is false when this view or any ancestor is not visible. Returning here therefore
		// skips the whole hidden subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// getResourceEntryName throws for NO_ID, so views without an id print with no prefix.
			String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
			// An empty box prints its hint if it has one, and "(empty)" otherwise.
			CharSequence shown = text.length() > 0 ? text.getText()
					: text.getHint() != null ? "[hint: " + text.getHint() + "]" : "(empty)";
			System.out.println("  " + id + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
