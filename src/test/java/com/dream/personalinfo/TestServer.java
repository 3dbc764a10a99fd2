package com.dream.personalinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

/**
 * Test support: the stand-in server for the tests, and a wait that lets Volley's answers arrive.
 */
public final class TestServer {
	private static StandInServer server;
	private static PrintStream realOut;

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

	/** Logs in through PersonalApi: the server's JSON answer, the error as text, or "token". */
	public static Object login(String user, String password) throws InterruptedException {
		Object[] answer = new Object[1];
		PersonalApi.getInstance(RuntimeEnvironment.getApplication()).userLoginEncrypted(user, password, null, 0,
				new APIListener() {
					public void onResult(Object result) {
						answer[0] = result;
					}

					public void onError(Object error) {
						answer[0] = String.valueOf(error);
					}

					public void onTokenInValide() {
						answer[0] = "token";
					}
				});
		waitFor(() -> answer[0] != null, 10000);
		return answer[0];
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

	/** Copies what the process prints (the stand-in logs each request it gets) into the returned log, until restoreOut(). */
	public static ByteArrayOutputStream teeOut() {
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		realOut = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				realOut.write(b);
				log.write(b);
			}
		}, true));
		return log;
	}

	public static void restoreOut() {
		System.setOut(realOut);
	}
}
