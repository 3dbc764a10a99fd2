package com.dream.personalinfo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.provider.PersonalProvider;
import com.dream.standin.StandInServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.function.BooleanSupplier;

/**
 * Test support: the stand-in server for the tests, a signed-in user, and a wait that lets Volley's
 * answers arrive.
 */
public final class TestServer {
	private static final Random RANDOM = new Random();
	private static StandInServer server;
	private static PrintStream realOut;

	/** The one answer of a PersonalApi call: how it came ("result", "error" or "token") and its value. */
	public static class Answer implements APIListener {
		public String how;
		public Object value;

		public void onResult(Object obj) {
			how = "result";
			value = obj;
		}

		public void onError(Object obj) {
			how = "error";
			value = obj;
		}

		public void onTokenInValide() {
			how = "token";
		}

		public Answer await() throws InterruptedException {
			waitFor(() -> how != null, 10000);
			return this;
		}
	}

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
		Answer a = new Answer();
		PersonalApi.getInstance(RuntimeEnvironment.getApplication()).userLoginEncrypted(user, password, null, 0, a);
		a.await();
		return a.how.equals("result") ? a.value : a.how.equals("error") ? String.valueOf(a.value) : "token";
	}

	/**
	 * A new user with a new mobile number registered on the stand-in, logged in and signed in on
	 * this tablet: the provider's row holds uid, user name and mobile (the number) and token, then
	 * the given column and value pairs. Returns the login answer.
	 */
	public static JSONObject signIn(String password, Object... columns) throws Exception {
		String mobile = "13" + (100000000 + RANDOM.nextInt(900000000));
		get().addUser(mobile, password);
		JSONObject account = (JSONObject) login(mobile, password);
		ContentValues v = new ContentValues();
		v.put(UserInfoFromDb.T_UID, account.getInt("uid"));
		v.put(UserInfoFromDb.T_USERNAME, mobile);
		v.put(UserInfoFromDb.T_MOBILE, mobile);
		v.put(UserInfoFromDb.T_TOKEN, account.getString("access_token"));
		for (int i = 0; i < columns.length; i += 2) {
			v.put((String) columns[i], columns[i + 1] == null ? null : String.valueOf(columns[i + 1]));
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(PersonalProvider.PERSONAL_CONTENT_URI, v);
		return account;
	}

	/** Posts the form body to the stand-in's path, as another client would: its JSON answer. */
	public static JSONObject post(String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(get().baseUrl() + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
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
				write(new byte[] { (byte) b }, 0, 1);
			}

			@Override
			public void write(byte[] b, int off, int len) {
				realOut.write(b, off, len);
				log.write(b, off, len);
			}
		}, true));
		return log;
	}

	public static void restoreOut() {
		System.setOut(realOut);
	}
}
