/*
 * Shared helpers for the Robolectric tests: startServer makes sure the local StubServer is
 * listening before a test talks to it, and waitUntil lets real background threads run while
 * callbacks posted to the main thread are delivered.
 */
package com.obnerel.reader;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** Starts the stub server once per JVM and waits for the app's background threads. */
public final class TestSupport {
	public static final String STORE1 = "http://127.0.0.1:30700/site1";
	public static final String STORE2 = "http://127.0.0.1:30700/site2";
	/**
	 * Stops repeat starts within one class loader; another sandbox gets its own copy and runs into
	 * the bind failure handled below.
	 */
	private static boolean started;

	private TestSupport() {
	}

	public static synchronized void startServer() throws IOException {
		if (started) {
			return;
		}
		try {
			StubServer.start(StubServer.DEFAULT_PORT);
		} catch (BindException alreadyRunning) {
			// started by an earlier Robolectric sandbox of this JVM
		}
		started = true;
	}

	/** Idles the main looper until the condition holds; background threads run for real meanwhile. */
	public static void waitUntil(String what, Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked only after the condition fails, so a condition that turns
			// true on the last poll still passes; polls run every 50 ms.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}
}
