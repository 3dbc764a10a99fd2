package com.dream.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.netapi.rbUser;
import com.dream.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The guide flow of a new user: guide page, optimize page and the optimize chain of editors. */
@RunWith(RobolectricTestRunner.class)
public class GuideFlowTest {
	private static final String GUIDE_FINISH = "com.dream.service.guide.activity.PAPERWORK_FINISH";
	private StandInServer server;
	private String mobile;
	private int uid;

	private ByteArrayOutputStream log;

	@Before
	public void setUp() {
		server = TestServer.get();
		mobile = "139" + (10000000 + System.nanoTime() / 1000 % 90000000);
		log = TestServer.teeOut();
	}

	@After
	public void tearDown() {
		TestServer.restoreOut();
	}

	/** How often the app has logged the user into the book service (the stand-in logs each request). */
	private int bookLogins() {
		return log.toString(StandardCharsets.UTF_8).split("POST /api/login uid=" + uid + " ", -1).length - 1;
	}

	/** The account's profile as the server now holds it (a fresh login answer). */
	private JSONObject login() throws InterruptedException {
		return (JSONObject) TestServer.login(mobile, "secret1");
	}

	/** A new user signed in on this tablet: the server's account and the provider's row (with these columns). */
	private void newUser(Object... columns) throws Exception {
		JSONObject account = TestServer.signIn("secret1", columns);
		uid = account.getInt("uid");
		mobile = account.getString("mobile");
	}

	@Test
	public void guideOpensOptimizeWhoseNameGenderGradeAndSchoolAreSavedBeforeTheGradeScreen() throws Exception {
		newUser();
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.root).performClick();
		assertTrue(guide.isFinishing());
		Intent intent = shadowOf(guide).getNextStartedActivity();
		assertEquals(OptimizeUserInfoActivity.class.getName(), intent.getComponent().getClassName());

		OptimizeUserInfoActivity optimize = Robolectric.buildActivity(OptimizeUserInfoActivity.class, intent).setup().get();
		TestServer.waitFor(() -> bookLogins() == 1, 10000);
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
		((EditText) optimize.findViewById(R.id.name)).setText("小明");
		optimize.findViewById(R.id.next).performClick();
		TestServer.waitFor(optimize::isFinishing, 10000);
		Intent next = shadowOf(optimize).getNextStartedActivity();
		assertEquals(ModifyUserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("fromoptimize", false));
		assertTrue(next.getBooleanExtra("isfromguide", false));
		rbUser profile = new rbUser(login());
		assertEquals("1 小明", profile.mGender + " " + profile.mRealName);
		LocalUserInfo user = new UserInfoFromDb(optimize).getUserInfo();
		assertEquals("1 小明 7 2 越秀育才中学", user.gender + " " + user.realName + " " + user.gradeId + " " + user.stage + " " + user.schoolStr);
		// the book server took the grade and the school (a junior-high school keeps stage 2)
		assertTrue(log.toString(StandardCharsets.UTF_8).matches("(?s).*POST /api/users/" + uid + " .*grade=8 stage=2 .*schoolId="
				+ user.schoolId + " .*"));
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
		// the code is sent and its answer (the serial) has reached the screen: the countdown runs
		TestServer.waitFor(() -> !login.findViewById(R.id.register_get_verification_code).isEnabled(), 10000);
		((EditText) login.findViewById(R.id.register_verification_code)).setText(server.lastCode(mobile));
		login.findViewById(R.id.register_register1).performClick();
		TestServer.waitFor(login::isFinishing, 10000);
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(OptimizeUserInfoActivity.class.getName(), intent.getComponent().getClassName());
		OptimizeUserInfoActivity optimize = Robolectric.buildActivity(OptimizeUserInfoActivity.class, intent).setup().get();
		assertEquals(View.GONE, optimize.findViewById(R.id.back_text).getVisibility());
		assertEquals(mobile, new UserInfoFromDb(optimize).getUserInfo().userName);
	}

	/** The screen the optimize chain opens from `a` as it closes, checked against the next step's class. */
	private static Intent step(Activity a, Class<?> next) {
		assertTrue(a.isFinishing());
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(next.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("fromoptimize", false) && intent.getBooleanExtra("isfromguide", false));
		return intent;
	}

	/** `a` closed, telling the guide (another program) that the paperwork is finished. */
	private static void guideFinished(Activity a) {
		assertTrue(a.isFinishing());
		assertEquals(GUIDE_FINISH, shadowOf(a).getNextStartedActivity().getAction());
	}

	private static void await(BooleanSupplier cond) throws InterruptedException {
		TestServer.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return cond.getAsBoolean();
		}, 10000);
	}

	@Test
	public void optimizeChainMovesOnAndTheLastStepFinishesTheGuide() throws Exception {
		newUser();
		Intent chain = new Intent().putExtra("fromoptimize", true).putExtra("isfromguide", true);
		// the grade screen that "next" opens: back returns to the optimize page, skip ends the guide
		ModifyUserInfoActivity grade = Robolectric.buildActivity(ModifyUserInfoActivity.class, chain).setup().get();
		grade.findViewById(R.id.activity_back).performClick();
		step(grade, OptimizeUserInfoActivity.class);
		grade = Robolectric.buildActivity(ModifyUserInfoActivity.class, chain).setup().get();
		grade.findViewById(R.id.skip).performClick();
		guideFinished(grade);
		// textbooks: back returns to the optimize page, skip ends the guide
		SelectSubjectActivity books = Robolectric.buildActivity(SelectSubjectActivity.class, chain).setup().get();
		assertTrue(books.findViewById(R.id.skip).isShown());
		books.findViewById(R.id.activity_back).performClick();
		step(books, OptimizeUserInfoActivity.class);
		books = Robolectric.buildActivity(SelectSubjectActivity.class, chain).setup().get();
		books.findViewById(R.id.skip).performClick();
		guideFinished(books);
		// weak subjects: back returns to the textbooks, a choice is saved and "next" goes on to the hobbies
		WeakSubjectActivity weak = Robolectric.buildActivity(WeakSubjectActivity.class, chain).setup().get();
		weak.findViewById(R.id.activity_back).performClick();
		step(weak, SelectSubjectActivity.class);
		WeakSubjectActivity weak2 = Robolectric.buildActivity(WeakSubjectActivity.class, chain).setup().get();
		await(() -> weak2.findViewById(R.id.sub1).isShown() && weak2.findViewById(R.id.sub1).getScaleX() == 1f);
		weak2.findViewById(R.id.sub1).performClick();
		weak2.findViewById(R.id.next).performClick();
		await(weak2::isFinishing);
		Intent hobbies = step(weak2, HobbyActivity.class);
		// hobbies: back returns to the weak subjects, skip and "complete" (which saves) end the guide
		HobbyActivity hobby = Robolectric.buildActivity(HobbyActivity.class, hobbies).setup().get();
		hobby.findViewById(R.id.activity_back).performClick();
		step(hobby, WeakSubjectActivity.class);
		hobby = Robolectric.buildActivity(HobbyActivity.class, hobbies).setup().get();
		hobby.findViewById(R.id.skip).performClick();
		guideFinished(hobby);
		HobbyActivity hobby2 = Robolectric.buildActivity(HobbyActivity.class, hobbies).setup().get();
		await(() -> hobby2.findViewById(R.id.hobby1) != null && hobby2.findViewById(R.id.hobby1).isShown());
		hobby2.findViewById(R.id.hobby1).performClick();
		hobby2.findViewById(R.id.complete).performClick();
		await(hobby2::isFinishing);
		guideFinished(hobby2);
		LocalUserInfo user = new UserInfoFromDb(hobby2).getUserInfo();
		assertNotNull(user.weakSubject);
		assertNotNull(user.hobby);
	}

	@Test
	public void aTokenFailureOfTheGuidesGradeSaveLogsIntoTheBookServiceAgain() throws Exception {
		newUser(UserInfoFromDb.T_TOKEN, "expired");
		Intent chain = new Intent().putExtra("fromoptimize", true).putExtra("isfromguide", true);
		ModifyUserInfoActivity grade = Robolectric.buildActivity(ModifyUserInfoActivity.class, chain).setup().get();
		TestServer.waitFor(() -> bookLogins() == 1, 10000);
		ListView list = grade.findViewById(R.id.listview);
		list.getAdapter().getView(8, null, list).findViewById(R.id.grade_content_layout).performClick();
		TestServer.waitFor(() -> bookLogins() == 2, 10000);
		assertTrue(!grade.isFinishing());
		assertEquals(0, new UserInfoFromDb(grade).getUserInfo().gradeId);

		// the optimize page's grade save, the same way (it logs in once on opening)
		OptimizeUserInfoActivity optimize = Robolectric.buildActivity(OptimizeUserInfoActivity.class, chain).setup().get();
		optimize.findViewById(R.id.optimize_grade).performClick();
		shadowOf(optimize).receiveResult(shadowOf(optimize).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("gradeInt", 7).putExtra("gradeStr", "初二").putExtra("stage", 2));
		optimize.findViewById(R.id.next).performClick();
		TestServer.waitFor(() -> bookLogins() == 4, 10000);
		assertTrue(!optimize.isFinishing());
		assertEquals(0, new UserInfoFromDb(grade).getUserInfo().gradeId);
	}
}
