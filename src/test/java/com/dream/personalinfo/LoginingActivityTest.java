/*
 * Drives LoginingActivity through login, registration by verification code, password reset by
 * mobile or email, and rejected input. Tests fill fields by view id with type and press buttons
 * with click, and next waits for the activity that opens after a successful flow. The server from
 * TestServer.get() supplies users through addUser and the code last sent to an address through
 * lastCode. AccountManager and the local user row are then read back to check what the activity
 * stored.
 */
package com.dream.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.standin.StandInServer;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginingActivityTest {
	/**
	 * Account type that every account lookup below filters on; accounts stored under another type
	 * would not be found.
	 */
	private static final String TYPE = "com.dream.account";
	private StandInServer server;
	private LoginingActivity a;
	private AccountManager am;

	@Before
	public void setUp() {
		server = TestServer.get();
		// setup() runs create, start and resume, so the views exist before any findViewById.
		a = Robolectric.buildActivity(LoginingActivity.class).setup().get();
		am = AccountManager.get(a);
	}

	private void type(int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private void click(int id) {
		// performClick also works on a hidden view, so without this check a test could press a
		// button whose panel was never opened and still pass.
		assertTrue(a.findViewById(id).isShown());
		a.findViewById(id).performClick();
	}

	/** Waits for the screen after login and checks that it is the profile page. */
	private Intent next() throws InterruptedException {
		// Login answers asynchronously, so this polls for up to 10 s; peek leaves the intent in
		// place for the getNextStartedActivity call that follows.
		TestServer.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 10000);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("com.dream.personalinfo.PersonalInfoActivity", next.getComponent().getClassName());
		// The login screen must close itself once the profile page opens.
		assertTrue(a.isFinishing());
		return next;
	}

	/** Asks for a code with the button `button` and waits for the countdown, then types the code sent to `to`. */
	private void code(int button, int field, String to) throws InterruptedException {
		TextView b = a.findViewById(button);
		click(button);
		// The button turns disabled once the code request is accepted and the countdown starts;
		// the check below expects its label to end in "s".
		TestServer.waitFor(() -> !b.isEnabled(), 10000);
		assertTrue(b.getText().toString().endsWith("s"));
		// The code is read from the server, so it exists only after the request above.
		type(field, server.lastCode(to));
	}

	@Test
	public void loginStoresUserAndAccountAndOpensProfile() throws Exception {
		int uid = server.addUser("13900000001", "secret1");
		// An account under a different name exists beforehand; the count check below expects
		// exactly one account afterwards, so login must leave only the new one.
		am.addAccountExplicitly(new Account("13911111111", TYPE), "x", null);
		type(R.id.login_username, "13900000001");
		type(R.id.login_password, "secret1");
		click(R.id.login_login);
		next();

		LocalUserInfo row = new UserInfoFromDb(a).getUserInfo();
		assertEquals(uid, row.uid);
		Account[] accounts = am.getAccountsByType(TYPE);
		assertEquals(1, accounts.length);
		assertEquals("13900000001", accounts[0].name);
		// The token saved under the "Full access" type must equal the token in the local row.
		assertEquals(row.token, am.peekAuthToken(accounts[0], "Full access"));
		assertFalse(row.token.isEmpty());
		// The account keeps the _getMd5 digest of the password, not the plain text.
		assertEquals(ConfigureUtil._getMd5("secret1"), am.getPassword(accounts[0]));
		// Searches every broadcast sent during the test for the login action.
		assertTrue(shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "personalInfo_login".equals(i.getAction())));
	}

	@Test
	public void registerByMobileCode() throws Exception {
		// Opens the register panel first; otherwise click's isShown check fails on its button.
		click(R.id.btn_resgister);
		type(R.id.register_username, "13900000002");
		type(R.id.register_password, "secret2");
		code(R.id.register_get_verification_code, R.id.register_verification_code, "13900000002");
		click(R.id.register_register);
		assertTrue(next().getBooleanExtra("isfromregister", false));
		assertEquals(getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
		assertEquals("13900000002", new UserInfoFromDb(a).getUserInfo().userName);
	}

	/**
	 * account may be a phone number or an email address; with email set, a dialog showing the
	 * address must appear before confirming.
	 */
	private void reset(String account, String password, boolean email) throws InterruptedException {
		click(R.id.btn_forget_password);
		type(R.id.forget_password_phone_number, account);
		type(R.id.forget_password_password, password);
		code(R.id.forget_password_get_verification_code, R.id.forget_password_verification_code, account);
		if (email) {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(account, ((TextView) dialog.findViewById(R.id.email)).getText().toString());
		}
		click(R.id.forget_password_ok);
		next();
		// After a reset the account holds the new password's digest, so the reset also logs the
		// user in.
		assertEquals(ConfigureUtil._getMd5(password), am.getPassword(am.getAccountsByType(TYPE)[0]));
		assertEquals(account, am.getAccountsByType(TYPE)[0].name);
	}

	@Test
	public void resetPasswordByMobileThenLogin() throws Exception {
		server.addUser("13900000003", "oldpass3");
		reset("13900000003", "newpass3", false);
	}

	@Test
	public void resetPasswordByEmailThenLogin() throws Exception {
		int uid = server.addUser("13900000004", "oldpass4");
		// Binding an email needs a login token, a serial from /email/verify and the code sent to
		// that address, so these calls must run in this order.
		String token = TestServer.post("/member/login", "username=13900000004&password=oldpass4").getString("access_token");
		String serial = TestServer.post("/email/verify", "email=s4@example.com&type=1").getString("serial");
		TestServer.post("/email/bind", "uid=" + uid + "&token=" + token + "&serial=" + serial + "&code="
				+ server.lastCode("s4@example.com") + "&email=s4@example.com");
		reset("s4@example.com", "newpass4", true);
	}

	@Test
	public void wrongInputStaysOnScreen() throws Exception {
		server.addUser("13900000005", "secret5");
		// "12345" fails the local phone-number check, and "123" below fails the password check;
		// neither reaches the server.
		type(R.id.login_username, "12345");
		type(R.id.login_password, "secret5");
		click(R.id.login_login);
		assertEquals(getString(R.string.input_correct_phonenumber), ShadowToast.getTextOfLatestToast());
		type(R.id.login_username, "13900000005");
		type(R.id.login_password, "123");
		click(R.id.login_login);
		assertEquals(getString(R.string.illegal_password), ShadowToast.getTextOfLatestToast());
		type(R.id.login_password, "wrong55");
		click(R.id.login_login);
		// "wrong55" passes the local checks, so the error toast comes from the server reply and
		// has to be waited for.
		TestServer.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);

		click(R.id.btn_resgister);
		type(R.id.register_username, "13900000006");
		type(R.id.register_password, "secret6");
		// Registering without first requesting a code is refused locally.
		click(R.id.register_register);
		assertEquals(getString(R.string.get_verification_code_first), ShadowToast.getTextOfLatestToast());
		// Neither failure may close the screen or start another one.
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private String getString(int id) {
		return a.getString(id);
	}
}
