/*
 * Hands the account system the binder of a fresh DreamAuthenticator on each onBind call.
 */
package com.dream.authentication;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DreamAuthenticatorService extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		DreamAuthenticator authenticator = new DreamAuthenticator(this);
		return authenticator.getIBinder();
	}
}
