package com.dream.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.standin.StandInServer;

import java.util.Random;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Account safety as SettingsActivity opens it, for a user registered on the stand-in server and logged in. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeActivityTest {
	private static final String PW = "secret1";
	/**
	 * Random numbers and addresses keep each run's users apart.
	 */
	private final Random random = new Random();
	private StandInServer server;
	private String mobile;
	private AccountSafeActivity safe;

	@Before
	public void setUp() {
		server = TestServer.get();
		// This clears the toast left by an earlier test.
		ToastShowMessage.mToast = null;
	}

	/** A new user signed in (the provider's row with these columns) opens account safety from the settings. */
	private void open(Object... columns) throws Exception {
		mobile = TestServer.signIn(PW, columns).getString("mobile");
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.accountsafe).performClick();
		// The screen is built from the intent Settings actually started, so its extras are the
		// real ones.
		safe = Robolectric.buildActivity(AccountSafeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Taps a row of account safety and opens the BindingActivity it starts, checking its type. */
	private BindingActivity tap(int row, int type) {
		safe.findViewById(row).performClick();
		Intent intent = shadowOf(safe).getNextStartedActivity();
		// The default -1 makes a missing extra fail the check.
		assertEquals(type, intent.getIntExtra("type", -1));
		return Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
	}

	/** Asks for a code for target, waits for the server to "send" it and types it. */
	private void code(BindingActivity b, int field, int button, int codeField, String target) throws Exception {
		type(b, field, target);
		b.findViewById(button).performClick();
		// Waiting also for the button to be disabled means the app has handled the request's
		// reply, not just that the server recorded a code.
		TestServer.waitFor(() -> server.lastCode(target) != null && !b.findViewById(button).isEnabled(), 5000);
		type(b, codeField, server.lastCode(target));
	}

	/** Confirms, waits for the screen to close and hands its result back to account safety. */
	private void confirm(BindingActivity b, int button) throws Exception {
		b.findViewById(button).performClick();
		TestServer.waitFor(b::isFinishing, 5000);
		// Robolectric does not deliver results between activities by itself, so the result is
		// passed to account safety by hand.
		shadowOf(safe).receiveResult(b.getIntent(), shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
	}

	private LocalUserInfo stored() {
		return new UserInfoFromDb(safe).getUserInfo();
	}

	@Test
	public void bindsThenChangesPhone() throws Exception {
		// An empty mobile column makes the phone show as not bound.
		open(UserInfoFromDb.T_MOBILE, "");
		assertEquals(safe.getString(R.string.not_binding), text(safe, R.id.phone));
		BindingActivity b = tap(R.id.phone_layout, 0);
		// first is "15" plus nine digits, eleven in all, which passes the mobile check; second
		// swaps the prefix to "18".
		String first = "15" + (100000000 + random.nextInt(900000000)), second = "18" + first.substring(2);
		code(b, R.id.bingding_number, R.id.binding_get_verification_code, R.id.binding_verification_code, first);
		confirm(b, R.id.binding_ok);
		// TestServer.login returns a JSONObject on success; a refused login gives a String, as
		// checked in the password test.
		assertEquals(first, ((JSONObject) TestServer.login(first, PW)).getString("mobile"));
		assertEquals(first, stored().mobile);
		assertEquals(first, text(safe, R.id.phone));

		// the change page sends the old number and the password: the server refuses a wrong old number
		b = tap(R.id.phone_layout, 1);
		code(b, R.id.bingding_number, R.id.binding_get_verification_code, R.id.binding_verification_code, second);
		type(b, R.id.password, PW);
		confirm(b, R.id.rebinding_ok);
		assertEquals(second, ((JSONObject) TestServer.login(second, PW)).getString("mobile"));
		assertEquals(second, stored().mobile);
		assertEquals(second, text(safe, R.id.phone));
	}

	@Test
	public void bindsThenChangesEmail() throws Exception {
		open();
		String first = "s" + random.nextInt(1000000) + "@example.com", second = "n" + first;
		BindingActivity b = tap(R.id.email_layout, 3);
		code(b, R.id.bingding_email, R.id.binding_get_email_verification_code, R.id.binding_email_verification_code, first);
		// After the code request, a dialog shows the address the code went to.
		assertEquals(first, ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.email)).getText().toString());
		confirm(b, R.id.binding_email_ok);
		assertEquals(first, stored().mEmail);
		assertEquals(first, text(safe, R.id.email));

		b = tap(R.id.email_layout, 4);
		code(b, R.id.bingding_email, R.id.binding_get_email_verification_code, R.id.binding_email_verification_code, second);
		type(b, R.id.password, PW);
		confirm(b, R.id.rebinding_email_ok);
		assertEquals(second, ((JSONObject) TestServer.login(second, PW)).getString("email"));
		assertEquals(second, stored().mEmail);
		assertEquals(second, text(safe, R.id.email));
	}

	@Test
	public void changesPasswordOnlyWithTheRightOldOne() throws Exception {
		open();
		BindingActivity b = tap(R.id.password_layout, 2);
		type(b, R.id.old_password, "wrong12");
		type(b, R.id.new_password, "secret3");
		b.findViewById(R.id.modify_password_ok).performClick();
		// The wrong old password brings the server's refusal toast, and the screen stays open.
		TestServer.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(b.isFinishing());
		// The server must still refuse the new password, since nothing was changed.
		assertTrue(TestServer.login(mobile, "secret3") instanceof String);

		type(b, R.id.old_password, PW);
		type(b, R.id.new_password, "secret2");
		b.findViewById(R.id.modify_password_ok).performClick();
		TestServer.waitFor(b::isFinishing, 5000);
		assertEquals(b.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
		assertEquals(mobile, ((JSONObject) TestServer.login(mobile, "secret2")).getString("mobile"));
		// The local row keeps the MD5 hex of the new password.
		assertEquals(ConfigureUtil._getMd5("secret2"), stored().password);
	}

	@Test
	public void unknownTokenShowsTheMessageThenLogin() throws Exception {
		// A token the server does not know makes the password change come back with token-invalid.
		open(UserInfoFromDb.T_TOKEN, "stale-token");
		BindingActivity b = tap(R.id.password_layout, 2);
		type(b, R.id.old_password, PW);
		type(b, R.id.new_password, "secret2");
		b.findViewById(R.id.modify_password_ok).performClick();
		TestServer.waitFor(() -> shadowOf(b).peekNextStartedActivity() != null, 5000);
		assertEquals(b.getString(R.string.token_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals("com.dream.personalinfo.LoginingActivity", shadowOf(b).getNextStartedActivity().getComponent().getClassName());
		// The old password still works, so the refused request changed nothing on the server.
		assertTrue(TestServer.login(mobile, PW) instanceof JSONObject);
	}
}
