/*
 * Answers Android AccountManager requests for this app's account type. Adding an account returns
 * an intent that opens DefaultActivity, and so does asking for a token when none is cached or when
 * both display and needLog are set. A cached token is returned as is unless needLog is set. The
 * remaining case logs in again through userLog. It starts an asynchronous PersonalApi login, polls
 * mWaiting until a listener callback clears it or the wait runs out, then returns the shared
 * mBundle that those callbacks filled.
 */
package com.dream.authentication;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dream.personalinfo.DefaultActivity;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.util.SaveIcon;

import org.json.JSONObject;

/**
 * mBundle and mWaiting are shared between the login callbacks and the thread waiting in userLog, so
 * one login runs at a time.
 */
public class DreamAuthenticator extends AbstractAccountAuthenticator {
	private final Context mContext;
	private String TAG = "DreamAuthenticator";
	private PersonalApi mApi;
	/**
	 * Volatile so the polling loop in userLog sees a change made by a callback on another thread.
	 */
	private volatile boolean mWaiting = true;
	private Bundle mBundle;
	public DreamAuthenticator(Context context) {
		super(context);
		this.mContext = context;
		mApi = PersonalApi.getInstance(context);
		mBundle = new Bundle();
	}

	// 增加一个新的账户
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType,
			String[] requiredFeatures, Bundle options)
			throws NetworkErrorException {
		Log.d(TAG, TAG + "> addAccount");
		Intent intent = new Intent(mContext, DefaultActivity.class);
		// The response travels with the intent so the login screen can report its result back to
		// the caller.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
				response);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	// Logs in with the stored password and waits up to about 10 seconds for the result
	private synchronized Bundle userLog(final AccountManager am, final Account account) {
		// Reset before each login, so a failed login returns no earlier token. Every callback
		// clears the flag to end the wait below.
		mWaiting = true;
		mBundle.clear();
		final SaveIcon saveIcon = new SaveIcon(mContext);
		String password = am.getPassword(account);
		// The listener may fire after this call returns; the polling loop below is what holds
		// userLog until it does.
		mApi.userLoginEncrypted(account.name, password, "", 0, new APIListener() {
			@Override
			public void onTokenInValide() {
				// An invalid token ends the wait with the bundle still empty.
				mWaiting = false;
			}

			@Override
			public void onResult(Object result) {
				JSONObject jb = (JSONObject) result;
				// optString and optInt give an empty string and 0 when a field is missing, and
				// that empty token is still stored on the account.
				String token = jb.optString("access_token");
				int valueTime = jb.optInt("access_expire");
				am.setAuthToken(account, AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS, token);
				am.setUserData(account, "token_value_time",
						"" + valueTime);
				am.setUserData(account, "tokenValue", token);
				saveIcon.updateToken(token);
				// Cleared again so the result holds only the fields of this successful login.
				mBundle.clear();
				mBundle.putString(AccountManager.KEY_ACCOUNT_NAME,
						account.name);
				mBundle.putString(AccountManager.KEY_ACCOUNT_TYPE,
						account.type);
				mBundle.putString(AccountManager.KEY_AUTHTOKEN, token);
				mWaiting = false;
			}

			@Override
			public void onError(Object e) {
				// Failure returns the account name and type but no KEY_AUTHTOKEN.
				mBundle.putString(AccountManager.KEY_ACCOUNT_NAME,
						account.name);
				mBundle.putString(AccountManager.KEY_ACCOUNT_TYPE,
						AccountGeneral.ACCOUNT_TYPE);
				mWaiting = false;
			}
		});
		// Polls every 500 ms and checks time after each sleep, so the wait ends after the 21st
		// sleep, when time reaches 10500. An interrupted sleep skips the increment, so that round
		// does not count toward the limit.
		int time = 0;
		while (mWaiting) {
			try {
				Thread.sleep(500);
				time += 500;
				if (time > 10000) {
					mWaiting = false;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Log.e(TAG, "flag");
		}
		// Returns the shared mBundle itself; after a timeout it holds whatever a callback had put
		// in it, or nothing.
		return mBundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		return null;
	}

	// 获取已存在帐号的AuthToken
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		Log.d(TAG, TAG + "> getAuthToken");
		Log.e(TAG, "display = " + options.getBoolean("display"));
		Bundle bundle = null;
		// Any type other than the read-only and full-access constants gets an error bundle.
		if (!authTokenType.equals(AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY)
				&& !authTokenType
						.equals(AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS)) {
			bundle = new Bundle();
			bundle.putString(AccountManager.KEY_ERROR_MESSAGE,
					"invalid authTokenType");
			return bundle;
		}

		final AccountManager am = AccountManager.get(mContext);
		String authToken = am.peekAuthToken(account, authTokenType);
		boolean display = options.getBoolean("display");
		boolean needLog = options.getBoolean("needLog");
		Log.d(TAG, "display = " + display + "\n needLog = " + needLog);
		// 若存在有效的AuthToken，则直接返回
		// 若不存在AuthToken(显示登录界面(同一台设备登录过或要求强制登录)或登录获取)
		// 1.强制登录
		if ((TextUtils.isEmpty(authToken) || (display && needLog))) {
			final Intent intent = new Intent(mContext, DefaultActivity.class);
			intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE,
					response);
			intent.putExtra("ACCOUNT_TYPE", account.type);
			intent.putExtra("AUTH_TYPE", authTokenType);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setAction(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			bundle = new Bundle();
			bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		} else if (!TextUtils.isEmpty(authToken) && !needLog) {
			bundle = new Bundle();
			bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
			bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
			bundle.putString(AccountManager.KEY_AUTHTOKEN, authToken);
		} else {
			// Reached only with a cached token, needLog set and display unset, so the stored
			// password is used to fetch a fresh token.
			bundle = userLog(am, account);
		}
		return bundle;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// Unknown types get a made-up label, for example "Foo" becomes "Foo (Label)".
		if (AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS.equals(authTokenType))
			return AccountGeneral.AUTHTOKEN_TYPE_FULL_ACCESS_LABEL;
		else if (AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY.equals(authTokenType))
			return AccountGeneral.AUTHTOKEN_TYPE_READ_ONLY_LABEL;
		else
			return authTokenType + " (Label)";
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) throws NetworkErrorException {
		final Bundle result = new Bundle();
		// Reports false for any requested feature list.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
}
