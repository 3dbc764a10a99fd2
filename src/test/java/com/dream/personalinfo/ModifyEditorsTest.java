/*
 * Checks the profile editors: each test signs in a new user with TestServer.signIn, opens an
 * editor the way a profile row does, and inspects what that editor saves. A save is confirmed by
 * the editor finishing with RESULT_OK and the success toast, then by the row read back from the
 * provider through UserInfoFromDb, and finally by the profile page's refreshed text. The profile
 * page is built once per test in open and reused, so shows reads the same page that launched the
 * editors. Wheel editors are moved with synthetic touch events in turn, turnTo and flingToEnd. The
 * last test removes the network and checks that nothing changes.
 */
package com.dream.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.timepicker.LoopView;
import com.dream.personalinfo.util.ConfigureUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Editing the profile: the nickname, gender, birthday, blood type and grade editors against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ModifyEditorsTest {
	private Application app;
	/**
	 * uid and token come from signIn and are used for direct server requests.
	 */
	private int uid;
	private String token;
	/**
	 * Null until the first open call in a test.
	 */
	private PersonalInfoActivity profile;

	@Before
	public void setUp() {
		TestServer.get();
		app = RuntimeEnvironment.getApplication();
	}

	/** A new user, logged in at the server, stored in the provider in the given grade and stage. */
	private void signIn(int gradeId, int stage) throws Exception {
		// Stores the grade id with the matching name from Constants.GRADE and the stage; signIn(5,
		// 1), for example, stores grade id 5, Constants.GRADE[5] and stage 1.
		JSONObject login = TestServer.signIn("secret1", UserInfoFromDb.T_GRADEID, gradeId, UserInfoFromDb.T_GRADE,
				Constants.GRADE[gradeId], UserInfoFromDb.T_STAGE, stage);
		uid = login.getInt("uid");
		token = login.getString("access_token");
	}

	private LocalUserInfo stored() {
		// A bare activity serves only as the Context for reading the stored row.
		return new UserInfoFromDb(Robolectric.buildActivity(Activity.class).get()).getUserInfo();
	}

	/** Opens the editor as the profile page's row does. */
	private <T extends Activity> T open(int row, Class<T> screen) {
		// Built once, so every editor in a test is launched from, and reports back to, the same
		// page.
		if (profile == null) {
			profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		}
		profile.findViewById(row).performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// The editor is built from the intent the row fired, so it receives the same extras.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The profile page comes to show the text in view id. */
	private void shows(int id, String text) throws InterruptedException {
		// The page refreshes after the editor finishes, not at once, so this polls for up to 5 s.
		TestServer.waitFor(() -> text.equals(((TextView) profile.findViewById(id)).getText().toString()), 5000);
	}

	private void saved(Activity a) throws InterruptedException {
		// The editor closes itself only after the server answers, hence the wait before the result
		// is checked.
		TestServer.waitFor(a::isFinishing, 10000);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(app.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nicknameDropsEmojiRefusesBlankAndSaves() throws Exception {
		signIn(3, 1);
		ModifyNicknameActivity a = open(R.id.base_info_content_name, ModifyNicknameActivity.class);
		EditText name = a.findViewById(R.id.nickname);
		TextView save = a.findViewById(R.id.save);
		name.append("小明");
		// Appending the surrogate pair must leave the text unchanged, so the field drops it.
		name.append("\uD83D\uDE00");
		assertEquals("小明", name.getText().toString());
		// A name of only spaces is refused with a toast, and the editor stays open.
		name.setText("   ");
		save.performClick();
		assertEquals(app.getString(R.string.name_cannotbe_blank), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The delete button empties the field, so the next append starts from nothing.
		a.findViewById(R.id.delete).performClick();
		name.append("小明");
		save.performClick();
		saved(a);
		assertEquals("小明", stored().realName);
		shows(R.id.name, "小明");
	}

	@Test
	public void genderAndBloodTypeSaveThePickedRow() throws Exception {
		signIn(3, 1);
		ModifyGenderActivity g = open(R.id.base_info_content_gender, ModifyGenderActivity.class);
		ListView list = g.findViewById(R.id.listview);
		// Picking row 1 stores gender 1, and the page shows the matching label.
		list.performItemClick(list.getChildAt(1), 1, 1);
		saved(g);
		assertEquals(1, stored().gender);
		shows(R.id.gender, "女");

		ModifyBloodtypeActivity b = open(R.id.base_info_content_bloodtype, ModifyBloodtypeActivity.class);
		list = b.findViewById(R.id.listview);
		// Picking row 2 stores blood type "3": the stored value is the row index plus one, as a
		// string.
		list.performItemClick(list.getChildAt(2), 2, 2);
		saved(b);
		assertEquals("3", stored().mBloodType);
		// Gender is still 1, so saving the blood type left the other field alone.
		assertEquals(1, stored().gender);
		shows(R.id.bloodtype, "AB型");
	}

	/** Drags the wheel by whole rows (up = later rows) and lets it settle and report. */
	private void turn(LoopView wheel, int rows) throws InterruptedException {
		// One row is taken as a fifth of the wheel's height; for a height of 500, a row is 100 and
		// turn(wheel, 3) drags from y 250 up to y -50.
		float row = wheel.getHeight() / 5f, y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Move and release are spread over a second, unlike flingToEnd's 10 ms steps, which keeps
		// the release slow enough to be a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, y - rows * row, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, y - rows * row, 0));
		// Real sleeps with main-looper idling let the wheel's settling steps and its change
		// callbacks run before the value is read.
		for (int i = 0; i < 10; i++) {
			Thread.sleep(30);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private void turnTo(LoopView wheel, int value) throws InterruptedException {
		// The row count is target minus current; from 2015 to 2008 that is -7, a downward drag of
		// seven rows.
		turn(wheel, value - wheel.getCurrentData());
		assertEquals(value, wheel.getCurrentData());
	}

	/** Flings the wheel upwards; it spins to the last row, which must be last. */
	private void flingToEnd(LoopView wheel, int last) throws InterruptedException {
		float y = wheel.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Three steps 10 ms apart, each 60 px higher, make a fast upward move that keeps spinning
		// after release.
		for (int i = 1; i <= 3; i++) {
			wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i,
					i < 3 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, y - 60 * i, 0));
		}
		TestServer.waitFor(() -> wheel.getCurrentData() == last, 5000);
		// A zero-row turn taps in place and idles, so the value checked is the one after settling.
		turn(wheel, 0);
		assertEquals(last, wheel.getCurrentData());
	}

	@Test
	public void birthdayWheelsSaveDateAndConstellation() throws Exception {
		signIn(3, 1);
		ModifyBirthdayActivity a = open(R.id.base_info_content_birthday, ModifyBirthdayActivity.class);
		LoopView year = a.findViewById(R.id.birthday_year), month = a.findViewById(R.id.birthday_month),
				day = a.findViewById(R.id.birthday_day);
		Calendar now = Calendar.getInstance();
		// For grade id 3 the year wheel starts at this year minus 3 minus 6.
		assertEquals(now.get(Calendar.YEAR) - 3 - 6, year.getCurrentData());
		turnTo(year, 2008);
		turnTo(month, 8);
		turnTo(day, 23);
		// The label must match ConfigureUtil's sign for the chosen month and day strings.
		String sign = ConfigureUtil.getConstellationByDate("8", "23");
		TextView constellation = a.findViewById(R.id.constellation);
		assertEquals(sign, constellation.getText().toString());
		a.findViewById(R.id.save).performClick();
		saved(a);
		LocalUserInfo u = stored();
		assertEquals("2008-8-23 " + sign, u.mBirthdayYear + "-" + u.mBirthdayMonth + "-" + u.mBirthdayDay + " "
				+ u.mConstellation);
		shows(R.id.birthday, "2008-8-23");
		shows(R.id.constellation, sign);

		// the day list follows the month and the year, and stops at today
		a = open(R.id.base_info_content_birthday, ModifyBirthdayActivity.class);
		year = a.findViewById(R.id.birthday_year);
		month = a.findViewById(R.id.birthday_month);
		day = a.findViewById(R.id.birthday_day);
		// Packs the reopened wheels into one number: 2008 * 10000 + 8 * 100 + 23 = 20080823,
		// matching the date just saved.
		assertEquals(2008 * 10000 + 823, year.getCurrentData() * 10000 + month.getCurrentData() * 100 + day.getCurrentData());
		turnTo(year, 2000);
		turnTo(month, 2);
		// February 2000 ends on day 29.
		flingToEnd(day, 29);
		// Changing the year to 2001 leaves the day wheel at 1, and the sign label follows that new
		// date.
		turnTo(year, 2001);
		assertEquals(1, day.getCurrentData());
		constellation = a.findViewById(R.id.constellation);
		assertEquals(ConfigureUtil.getConstellationByDate("2", "1"), constellation.getText().toString());
		// February 2001 ends on day 28, and April below on day 30.
		flingToEnd(day, 28);
		turnTo(month, 4);
		flingToEnd(day, 30);
		turnTo(year, now.get(Calendar.YEAR));
		turnTo(month, now.get(Calendar.MONTH) + 1);
		// In the current month the last day offered is today.
		flingToEnd(day, now.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void gradeSavesStageSchoolAndTextbooks() throws Exception {
		signIn(5, 1);
		// the user chose a junior school and two textbooks earlier (junior grade 6: stage 2)
		assertEquals(0, TestServer.post("/api/users/" + uid, "token=" + token + "&grade=6&stage=2&schoolId=3&yw=201106&sx=202106")
				.getInt("errno"));
		ModifyUserInfoActivity a = open(R.id.user_grade, ModifyUserInfoActivity.class);
		// The button for the stored grade id 5 is disabled; the stage-2 sixth-grade button stays
		// enabled.
		assertFalse(a.findViewById(R.id.grade6).isEnabled());
		assertTrue(a.findViewById(R.id.cz_grade6).isEnabled());
		a.findViewById(R.id.cz_grade6).performClick();
		saved(a);
		LocalUserInfo u = stored();
		// The stored grade id stays 5 while the stage becomes 2, and the school id, school name
		// and both textbook ids match what the server held.
		assertEquals("5 2 3 天河第一中学", u.gradeId + " " + u.stage + " " + u.schoolId + " " + u.schoolStr);
		assertEquals(201106, u.subjects[0].getInt("bookId"));
		assertEquals(202106, u.subjects[1].getInt("bookId"));
		// Of the ten subject slots only the first two are filled.
		for (int i = 2; i < 10; i++) {
			assertNull(u.subjects[i]);
		}
		shows(R.id.user_grade_content, "六年级");
		shows(R.id.user_school_content, "天河第一中学");
		assertEquals(2, ((LinearLayout) profile.findViewById(R.id.addBookLayout)).getChildCount());

		// the current grade closes at once, without a request
		a = open(R.id.user_grade, ModifyUserInfoActivity.class);
		assertFalse(a.findViewById(R.id.cz_grade6).isEnabled());
		ListView list = a.findViewById(R.id.listview);
		// Adapter positions 5 and 6 hold the two sixth-grade rows; only position 6, the current
		// one, shows its select flag.
		View primary6 = list.getAdapter().getView(5, null, list), junior6 = list.getAdapter().getView(6, null, list);
		assertEquals(View.GONE, primary6.findViewById(R.id.select_flag).getVisibility());
		assertEquals(View.VISIBLE, junior6.findViewById(R.id.select_flag).getVisibility());
		// Clicking the current grade closes the editor with RESULT_CANCELED.
		junior6.findViewById(R.id.grade_content_layout).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
	}

	@Test
	public void withoutNetworkEditorsKeepTheirMessageAndChangeNothing() throws Exception {
		signIn(3, 1);
		// Snapshot of the editable fields before any attempt.
		String before = profile(stored());
		// A null active network is how this test takes the device offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		String tip = app.getString(R.string.wifitips1);

		ModifyNicknameActivity n = open(R.id.base_info_content_name, ModifyNicknameActivity.class);
		((EditText) n.findViewById(R.id.nickname)).append("小明");
		n.findViewById(R.id.save).performClick();
		ModifyGenderActivity g = open(R.id.base_info_content_gender, ModifyGenderActivity.class);
		ListView list = g.findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(1), 1, 1);
		// The picked gender row does not gain its select flag while offline.
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.select_flag).getVisibility());
		ModifyBloodtypeActivity b = open(R.id.base_info_content_bloodtype, ModifyBloodtypeActivity.class);
		list = b.findViewById(R.id.listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		ModifyBirthdayActivity d = open(R.id.base_info_content_birthday, ModifyBirthdayActivity.class);
		d.findViewById(R.id.save).performClick();
		assertEquals(tip, ShadowToast.getTextOfLatestToast());
		// Four editors give four toasts, the last of them the network tip.
		assertEquals(4, ShadowToast.shownToastCount());
		for (Activity a : new Activity[] { n, g, b, d }) {
			assertFalse(a.isFinishing());
		}
		assertEquals(before, profile(stored()));
	}

	private static String profile(LocalUserInfo u) {
		// Joins the fields the four editors can change, so a single comparison shows whether any
		// changed.
		return u.realName + " " + u.gender + " " + u.mBloodType + " " + u.mBirthdayYear + u.mBirthdayMonth
				+ u.mBirthdayDay + u.mConstellation;
	}
}
