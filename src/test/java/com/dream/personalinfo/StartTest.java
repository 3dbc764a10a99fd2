/*
 * Checks where the launcher activity sends the user: DefaultActivity finishes at once and starts
 * LoginingActivity when the provider holds no user row, and PersonalInfoActivity when it holds
 * one. launch() builds it from the package's launch intent with ISFORBIDANIMATION set and returns
 * the intent it started.
 */
package com.dream.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;

import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.provider.PersonalProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private Intent launch() {
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dream.personalinfo");
		main.putExtra(Constants.ISFORBIDANIMATION, true);
		ActivityController<DefaultActivity> c = Robolectric.buildActivity(DefaultActivity.class, main).setup();
		assertTrue(c.get().isFinishing());
		return shadowOf(c.get()).getNextStartedActivity();
	}

	@Test
	public void launcherOpensLoginWithoutStoredUser() {
		Intent next = launch();
		assertEquals("com.dream.personalinfo.LoginingActivity", next.getComponent().getClassName());
		// The no-animation flag is passed on to the next screen.
		assertTrue(next.getBooleanExtra(Constants.ISFORBIDANIMATION, false));
	}

	@Test
	public void launcherOpensProfileWithStoredUser() {
		ContentValues v = new ContentValues();
		v.put(UserInfoFromDb.T_UID, 7);
		v.put(UserInfoFromDb.T_USERNAME, "13800000000");
		// A row holding only a uid and a user name is enough to open the profile.
		RuntimeEnvironment.getApplication().getContentResolver().insert(PersonalProvider.PERSONAL_CONTENT_URI, v);
		assertEquals("com.dream.personalinfo.PersonalInfoActivity", launch().getComponent().getClassName());
	}
}
