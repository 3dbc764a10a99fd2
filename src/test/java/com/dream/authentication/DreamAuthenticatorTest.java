package com.dream.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dream.personalinfo.DefaultActivity;
import com.dream.personalinfo.TestServer;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.standin.StandInServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Calls the authenticator through its service's binder, as the system's AccountManager does. */
@RunWith(RobolectricTestRunner.class)
public class DreamAuthenticatorTest {
	private StandInServer server;
	private IAccountAuthenticator auth;
	private AccountManager am;

	@Before
	public void setUp() {
		server = TestServer.get();
		Application app = RuntimeEnvironment.getApplication();
		// The authenticator's AccountManager calls need this permission in Robolectric.
		shadowOf(app).grantPermissions("android.permission.ACCOUNT_MANAGER");
		am = AccountManager.get(app);
		// This is the binder the system would get for the authenticator intent, wrapped in the
		// same interface the system uses.
		auth = IAccountAuthenticator.Stub.asInterface(Robolectric.buildService(DreamAuthenticatorService.class)
				.create().get().onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
	}

	private Account account(String name, String password, String token) {
		Account account = new Account(name, AccountGeneral.ACCOUNT_TYPE);
		am.addAccountExplicitly(account, password, null);
		// A null token leaves the account with no stored token of this type.
		am.setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, token);
		return account;
	}

	/** getAuthToken on a thread of its own (userLog waits there), while this thread runs the main looper. */
	private Bundle getAuthToken(Account account, String type, Bundle options) throws Exception {
		AtomicReference<Bundle> result = new AtomicReference<>();
		IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
			public void onResult(Bundle b) {
				result.set(b);
			}

			public void onRequestContinued() {
			}

			// Errors are put in a Bundle under the error-message key, so every test reads results
			// and errors the same way.
			public void onError(int code, String message) {
				Bundle b = new Bundle();
				b.putString(AccountManager.KEY_ERROR_MESSAGE, message);
				result.set(b);
			}
		};
		new Thread(() -> {
			try {
				auth.getAuthToken(response, account, type, options);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		TestServer.waitFor(() -> result.get() != null, 15000);
		return result.get();
	}

	@Test
	public void storedTokenComesBackAsIs() throws Exception {
		Bundle b = getAuthToken(account("13900000011", "x", "tok11"), "Full access", new Bundle());
		assertEquals("tok11", b.getString(AccountManager.KEY_AUTHTOKEN));
		assertEquals("13900000011", b.getString(AccountManager.KEY_ACCOUNT_NAME));
	}

	@Test
	public void noTokenGivesLoginIntent() throws Exception {
		Bundle b = getAuthToken(account("13900000012", "x", null), "Full access", new Bundle());
		Intent intent = b.getParcelable(AccountManager.KEY_INTENT);
		assertEquals(DefaultActivity.class.getName(), intent.getComponent().getClassName());
		assertNull(b.getString(AccountManager.KEY_AUTHTOKEN));
	}

	@Test
	public void needLogLogsInAgainWithStoredPassword() throws Exception {
		server.addUser("13900000013", "secret13");
		// The account holds the MD5 hex of the password, while the server knows the plain text.
		Account account = account("13900000013", ConfigureUtil._getMd5("secret13"), "old13");
		Bundle options = new Bundle();
		// needLog makes the authenticator log in again even though a token is stored.
		options.putBoolean("needLog", true);
		String token = getAuthToken(account, "Full access", options).getString(AccountManager.KEY_AUTHTOKEN);
		assertNotEquals("old13", token);
		// The new token must be stored both as the auth token and as the "tokenValue" user data.
		assertEquals(token, am.peekAuthToken(account, "Full access"));
		assertEquals(token, am.getUserData(account, "tokenValue"));

		// a later login that fails gives no token, not the last one
		am.setPassword(account, ConfigureUtil._getMd5("wrong13"));
		assertNull(getAuthToken(account, "Full access", options).getString(AccountManager.KEY_AUTHTOKEN));
	}

	@Test
	public void unknownTokenTypeGivesError() throws Exception {
		// Any type other than full access must be refused with an error and no token.
		Bundle b = getAuthToken(account("13900000014", "x", "tok14"), "Other", new Bundle());
		assertEquals("invalid authTokenType", b.getString(AccountManager.KEY_ERROR_MESSAGE));
		assertNull(b.getString(AccountManager.KEY_AUTHTOKEN));
	}
}
