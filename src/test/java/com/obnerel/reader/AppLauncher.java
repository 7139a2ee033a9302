/*
 * A Robolectric test used as a launcher rather than as a set of assertions. It follows the app
 * from its first activity to the screen the splash opens, prints the visible text of each, and
 * saves a drawing of the second. TestSupport provides the server and the waiting. Robolectric's
 * shadow application records the intent the splash started, and that intent is then built as the
 * next activity.
 */
package com.obnerel.reader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnerel.reader.ui.ActMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start: Robolectric plays the host. It starts the stub server, launches ActMain (the
 * surefire argLine points the control host at the server), lets the splash finish, then prints the
 * texts of the screen it lands on and writes target/start-screen.png.
 * Run: mvn -B -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		final ActivityController<ActMain> splash = Robolectric.buildActivity(ActMain.class).setup();
		System.out.println("== " + splash.get().getClass().getSimpleName() + ": " + texts(splash.get().getWindow().getDecorView()));
		// The splash starts the next screen and finishes on its own timing; waitUntil idles the
		// main looper so the work it posted can run.
		TestSupport.waitUntil("the splash to finish", () -> splash.get().isFinishing(), 20000);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The next screen is built from the recorded intent, so its class and extras are the ones
		// the splash actually started.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		Thread.sleep(1500); // the shelf's notice request and cover loads run on worker threads
		// Delivers to the main thread the results that the worker threads posted during the sleep.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = screen.getWindow().getDecorView();
		System.out.println("== " + screen.getClass().getSimpleName() + ": " + texts(root));
		// Forces a 480 by 800 px measure and layout so that the draw below has fixed sizes to
		// paint into a bitmap of the same size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bmp = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File png = new File("target/start-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	private static String texts(View view) {
		// Hidden subtrees are skipped. Text is collected depth-first in child order, as "[text] "
		// entries, from non-empty TextViews only.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append('[').append(((TextView) view).getText()).append("] ");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				sb.append(texts(group.getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
