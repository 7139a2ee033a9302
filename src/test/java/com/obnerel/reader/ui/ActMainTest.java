/*
 * Tests the splash activity. With the network on, it waits about four seconds, sets the store
 * host, saves settings from the control server's answer, starts the shelf and finishes. Offline
 * with no saved go_out it falls back to the built-in host and name, toasts and finishes without
 * starting anything. Offline with a saved go_out it still opens the shelf, and a splash URL saved
 * earlier is shown at the next start. startOffline changes the static
 * BiQuUpdateInfoGetter.HOST_NEW and restores it in finally, because later tests read the same
 * value.
 */
package com.obnerel.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import com.obnerel.commonsurport.util.SPDataUtil;
import com.obnerel.reader.TestSupport;
import com.obnerel.reader.http.NetWorkSetting;
import com.obnerel.reader.util.HostUtil;
import com.sybera.update.BiQuUpdateInfoGetter;
import com.xiao.bai.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Builds and sets up ActMain, then waits up to 15000 ms for it to finish; tests read results
	 * only after this.
	 */
	private ActivityController<ActMain> startAndWait() throws Exception {
		final ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
		TestSupport.waitUntil("the splash to finish", () -> controller.get().isFinishing(), 15000);
		return controller;
	}

	/** Runs the splash with the control server unreachable and the network off. */
	private ActivityController<ActMain> startOffline() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network info means the app sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Points the control host at a loopback port where nothing answers, so the config request
		// fails.
		BiQuUpdateInfoGetter.HOST_NEW = "http://127.0.0.1:1";
		// Called after every change to HOST_NEW, including the restore below.
		NetWorkSetting.switchHostNew();
		try {
			return startAndWait();
		} finally {
			// Runs even when the wait fails, so later tests still reach the server.
			BiQuUpdateInfoGetter.HOST_NEW = BiQuUpdateInfoGetter.HOST_NEW1;
			NetWorkSetting.switchHostNew();
		}
	}

	@Test
	public void startSetsStoreSavesConfigAndOpensShelf() throws Exception {
		// A different store is saved first; startup must replace it with STORE1 and its name.
		HostUtil.setUrlHost(app, TestSupport.STORE2, "北辰书屋");
		long start = System.currentTimeMillis();
		startAndWait();
		// 3900 rather than 4000 leaves a little room for timer rounding.
		assertTrue("waits out 4 s", System.currentTimeMillis() - start >= 3900);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ActYsShelf.class.getName(), next.getComponent().getClassName());
		// Only the prefix is checked, since URL_HOST may carry more after the host.
		assertTrue(NetWorkSetting.URL_HOST, NetWorkSetting.URL_HOST.startsWith(TestSupport.STORE1));
		SPDataUtil sp = new SPDataUtil(app);
		assertEquals("青竹书城", HostUtil.getUrlHost(app).name);
		// Settings the splash saved from the server's answer, each read with a default that cannot
		// pass.
		assertEquals(1, sp.getIntValue("PRE_KEY_enter_web_book", -1));
		assertEquals(4, sp.getIntValue("force_share", -1));
		assertEquals(1, sp.getIntValue("go_out", -2));
		assertTrue(sp.getStringValue("SPLASH_URL").endsWith("/img/splash.png"));
	}

	@Test
	public void offlineFirstRunFallsBackToBuiltInHostToastsAndCloses() throws Exception {
		// A store is saved but no go_out, so offline start counts as a first run.
		HostUtil.setUrlHost(app, TestSupport.STORE2, "北辰书屋");
		startOffline();
		assertEquals("网络未连接，请连接网络再试！", ShadowToast.getTextOfLatestToast());
		// Nothing is started: the splash only toasts and finishes.
		assertNull(shadowOf(app).getNextStartedActivity());
		// The fallback uses the host and name from string resources.
		assertEquals(app.getString(R.string.default_url_host), NetWorkSetting.URL_HOST);
		assertEquals(app.getString(R.string.app_name), HostUtil.getUrlHost(app).name);
	}

	@Test
	public void offlineWithSavedConfigGoesOnToShelf() throws Exception {
		// A saved go_out lets the offline start continue to the shelf.
		new SPDataUtil(app).saveIntValue("go_out", 1);
		startOffline();
		// Null: no toast was shown during this test.
		assertNull(ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ActYsShelf.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void splashUrlSavedEarlierIsShownOnNextStart() throws Exception {
		// Saved before the activity is built, so setup() sees it.
		new SPDataUtil(app).saveStringValue("SPLASH_URL", "http://127.0.0.1:30700/img/splash.png");
		ActivityController<ActMain> controller = Robolectric.buildActivity(ActMain.class).setup();
		final ImageView bg = (ImageView) controller.get().findViewById(R.id.bg_image);
		// With a saved URL, the background image shows and the welcome image is hidden from the
		// first frame.
		assertEquals(View.VISIBLE, bg.getVisibility());
		assertEquals(View.GONE, controller.get().findViewById(R.id.welcome_image).getVisibility());
		TestSupport.waitUntil("the splash picture", () -> {
			Drawable d = bg.getDrawable();
			// The served picture is 90 by 160, which tells it apart from any default drawable.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 90;
		}, 10000);
		assertEquals(160, ((BitmapDrawable) bg.getDrawable()).getBitmap().getHeight());
		// The splash still finishes after showing the saved picture.
		TestSupport.waitUntil("the splash to finish", () -> controller.get().isFinishing(), 15000);
	}
}
