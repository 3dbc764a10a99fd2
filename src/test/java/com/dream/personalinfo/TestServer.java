package com.dream.personalinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dream.standin.StandInServer;

import java.util.function.BooleanSupplier;

/**
 * Test support: the stand-in server for the tests, and a wait that lets Volley's answers arrive.
 */
public final class TestServer {
	private static StandInServer server;

	/**
	 * Starts the one stand-in server (on a free port of 127.0.0.1) on the first call and points
	 * BaseApi at it through the system property personalinfo.server. Call it before BaseApi loads,
	 * e.g. in a @Before.
	 */
	public static synchronized StandInServer get() {
		if (server == null) {
			server = new StandInServer();
			server.start(0);
		}
		System.setProperty("personalinfo.server", server.baseUrl());
		return server;
	}

	/** Runs the main looper until cond holds; fails the test when it does not within ms. */
	public static void waitFor(BooleanSupplier cond, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("not reached within " + ms + " ms");
			}
			Thread.sleep(10);
		}
	}
}
