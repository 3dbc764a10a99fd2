package com.dream.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.netapi.rbUser;
import com.dream.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The guide flow of a new user: guide page, optimize page and the optimize chain of editors. */
@RunWith(RobolectricTestRunner.class)
public class GuideFlowTest {
	private StandInServer server;
	private String mobile;

	@Before
	public void setUp() {
		server = TestServer.get();
		mobile = "139" + (10000000 + System.nanoTime() / 1000 % 90000000);
	}

	/** The account's profile as the server now holds it (a fresh login answer). */
	private JSONObject login() throws InterruptedException {
		final Object[] answer = new Object[1];
		PersonalApi.getInstance(RuntimeEnvironment.getApplication()).userLoginEncrypted(mobile, "secret1", null, 0,
				new APIListener() {
					public void onResult(Object o) {
						answer[0] = o;
					}

					public void onError(Object o) {
						answer[0] = o;
					}

					public void onTokenInValide() {
						answer[0] = "token";
					}
				});
		TestServer.waitFor(() -> answer[0] != null, 10000);
		return (JSONObject) answer[0];
	}

	/** A new user signed in on this tablet: the server's account and the provider's row. */
	private void newUser() throws Exception {
		server.addUser(mobile, "secret1");
		JSONObject account = login();
		ContentValues v = new ContentValues();
		v.put(UserInfoFromDb.T_UID, account.getInt("uid"));
		v.put(UserInfoFromDb.T_USERNAME, mobile);
		v.put(UserInfoFromDb.T_TOKEN, account.getString("access_token"));
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(Uri.parse("content://com.dream.personal.personalProvider/PersonalProvider"), v);
	}

	@Test
	public void guideOpensOptimizeWhoseGenderIsSavedBeforeTheGradeScreen() throws Exception {
		newUser();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.root).performClick();
		assertTrue(guide.isFinishing());
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(OptimizeUserInfoActivity.class.getName(), intent.getComponent().getClassName());

		OptimizeUserInfoActivity optimize = Robolectric.buildActivity(OptimizeUserInfoActivity.class, intent).setup().get();
		assertEquals(View.GONE, optimize.findViewById(R.id.activity_back).getVisibility());
		// the grade row: the grade screen's choice comes back into this page, with no second page opened
		optimize.findViewById(R.id.optimize_grade).performClick();
		Intent row = shadowOf(optimize).getNextStartedActivity();
		ModifyUserInfoActivity grade = Robolectric.buildActivity(ModifyUserInfoActivity.class, row).setup().get();
		shadowOf(grade).setCallingActivity(optimize.getComponentName());
		grade.findViewById(R.id.grade8).performClick();
		assertTrue(grade.isFinishing());
		assertNull(shadowOf(grade).getNextStartedActivity());
		shadowOf(optimize).receiveResult(row, shadowOf(grade).getResultCode(), shadowOf(grade).getResultIntent());
		assertEquals(grade.getString(R.string.grade8), ((TextView) optimize.findViewById(R.id.grade)).getText().toString());
		// the school row (the junior-high schools of the district where the tablet is), the same way
		optimize.findViewById(R.id.optimize_school).performClick();
		row = shadowOf(optimize).getNextStartedActivity();
		System.setProperty("personalinfo.location", "113.26,23.13,广东省,广州市");
		ModifySchoolActivity school = Robolectric.buildActivity(ModifySchoolActivity.class, row).setup().get();
		System.clearProperty("personalinfo.location");
		ListView schools = school.findViewById(R.id.school_list);
		TestServer.waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() == 1, 10000);
		schools.performItemClick(schools.getAdapter().getView(0, null, schools), 0, 0);
		assertTrue(school.isFinishing());
		shadowOf(optimize).receiveResult(row, shadowOf(school).getResultCode(), shadowOf(school).getResultIntent());
		assertEquals("越秀育才中学", ((TextView) optimize.findViewById(R.id.school)).getText().toString());

		optimize.findViewById(R.id.gender1).performClick();
		assertTrue(!optimize.findViewById(R.id.gender1).isEnabled());
		optimize.findViewById(R.id.next).performClick();
		TestServer.waitFor(optimize::isFinishing, 10000);
		Intent next = shadowOf(optimize).getNextStartedActivity();
		assertEquals(ModifyUserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("fromoptimize", false));
		assertTrue(next.getBooleanExtra("isfromguide", false));
		assertEquals(1, new rbUser(login()).mGender);
		assertEquals(1, new UserInfoFromDb(optimize).getUserInfo().gender);
	}

	@Test
	public void registrationFromTheGuideOpensOptimize() throws Exception {
		Intent guide = new Intent().putExtra("isfromguide", true);
		LoginingActivity login = Robolectric.buildActivity(LoginingActivity.class, guide).setup().get();
		assertTrue(login.findViewById(R.id.register_page).isShown());
		assertTrue(login.findViewById(R.id.skip).isShown());
		((EditText) login.findViewById(R.id.register_username)).setText(mobile);
		((EditText) login.findViewById(R.id.register_password)).setText("secret1");
		login.findViewById(R.id.register_get_verification_code).performClick();
		TestServer.waitFor(() -> server.lastCode(mobile) != null, 10000);
		((EditText) login.findViewById(R.id.register_verification_code)).setText(server.lastCode(mobile));
		login.findViewById(R.id.register_register1).performClick();
		TestServer.waitFor(login::isFinishing, 10000);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(OptimizeUserInfoActivity.class.getName(), intent.getComponent().getClassName());
		OptimizeUserInfoActivity optimize = Robolectric.buildActivity(OptimizeUserInfoActivity.class, intent).setup().get();
		assertEquals(View.GONE, optimize.findViewById(R.id.back_text).getVisibility());
		assertEquals(mobile, new UserInfoFromDb(optimize).getUserInfo().userName);
	}
}
