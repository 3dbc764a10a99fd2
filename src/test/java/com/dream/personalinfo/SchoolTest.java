/*
 * Runs the school-choosing and school-adding screens end to end under Robolectric against the
 * shared server from TestServer. Each test signs a fresh user in with TestServer.signIn and opens
 * PersonalInfoActivity. It then builds ModifySchoolActivity, and from there AddSchoolActivity,
 * from the intents each screen starts, taps views, and waits with TestServer.waitFor, which idles
 * the main looper until answers land. Results are checked in three places: the screen's views and
 * toasts, the user row read back through UserInfoFromDb, and the server's school list fetched
 * through PersonalApi. The location the school screen uses comes from the personalinfo.location
 * system property, which is set only while that screen is built.
 */
package com.dream.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.RBCourseInfo;
import com.dream.personalinfo.TestServer.Answer;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.sortlist.SideBar;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {
	/**
	 * Built in setUp after TestServer.get() has set personalinfo.server, so its calls go to the
	 * test server.
	 */
	private PersonalApi api;
	/**
	 * Set by openSchool; profileShows reads from this same instance, so openSchool must run first
	 * in any test that calls it.
	 */
	private PersonalInfoActivity profile;

	@Before
	public void setUp() {
		// Must come before PersonalApi.getInstance, because get() sets the property that points
		// the API at the server.
		TestServer.get();
		api = PersonalApi.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A new third-grader signed in on this tablet: the row the login leaves in the provider. */
	private void signIn() throws Exception {
		// The pairs after the password go into the provider row as column and value, each value
		// stored as a string.
		TestServer.signIn("secret1", UserInfoFromDb.T_GRADEID, 2, UserInfoFromDb.T_STAGE, 1);
	}

	/** Another primary-school student adds a school to a district (the server keeps it for everyone). */
	private void otherStudentAdds(int district, String name) throws Exception {
		// A separate user with its own random mobile; chooseASchool calls signIn only after all
		// three adds, so the test user is the last one signed in.
		JSONObject user = TestServer.signIn("secret1");
		RBCourseInfo info = new RBCourseInfo();
		info.uid = user.getInt("uid");
		info.grade = 3;
		info.stage = 1;
		info.districtId = district;
		// A schoolId of -1 with a schoolName makes this call add the name to the district, as the
		// three-row list in chooseASchool shows.
		info.schoolId = -1;
		info.schoolName = name;
		Answer a = new Answer();
		api.modifyUserCourseInfo(user.getString("access_token"), info, a);
		// Waiting here makes sure the school exists on the server before the next step; an "error"
		// or "token" answer fails the test.
		assertEquals("result", a.await().how);
	}

	/** From the profile page's school row, with the location stand-in giving that fix (null: none). */
	private ModifySchoolActivity openSchool(String location) {
		profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		profile.findViewById(R.id.user_school).performClick();
		// The profile only starts the school screen; the test builds that screen itself from the
		// captured intent, so it gets the extras the profile really sent.
		Intent intent = shadowOf(profile).getNextStartedActivity();
		assertEquals(ModifySchoolActivity.class.getName(), intent.getComponent().getClassName());
		if (location != null) {
			// Set only around setup and cleared in finally, so a later screen or test gets no fix
			// unless it asks for one.
			System.setProperty("personalinfo.location", location);
		}
		try {
			return Robolectric.buildActivity(ModifySchoolActivity.class, intent).setup().get();
		} finally {
			System.clearProperty("personalinfo.location");
		}
	}

	private void profileShows(String school) throws InterruptedException {
		// Idles the main looper until the profile's school text equals the expected name, and
		// fails after 5000 ms.
		TestServer.waitFor(() -> school.equals(text(profile.getWindow().getDecorView(), R.id.user_school_content)), 5000);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The row at position, as shown (or as the adapter makes it when the list is not laid out). */
	private static View row(ListView list, int position) {
		// Children are numbered from the first visible position, so a scrolled list needs the
		// offset; a null child means the row is off-screen or the list has no layout.
		View v = list.getChildAt(position - list.getFirstVisiblePosition());
		// A fresh view from the adapter shows the same data, but it is not attached to the list.
		return v != null ? v : list.getAdapter().getView(position, null, list);
	}

	private static void click(ListView list, int position) {
		// The id argument is the position too.
		list.performItemClick(row(list, position), position, position);
	}

	@Test
	@Config(qualifiers = "h240dp")
	public void chooseASchool() throws Exception {
		otherStudentAdds(440105, "珠江小学");
		otherStudentAdds(440105, "3号小学");
		otherStudentAdds(440105, "爱群小学");
		signIn();
		ModifySchoolActivity a = openSchool("113.26,23.13,广东省,广州市");
		ListView schools = a.findViewById(R.id.school_list);
		// The adapter is set only after the school list arrives, so both a null adapter and an
		// empty one are waited out.
		TestServer.waitFor(() -> schools.getAdapter() != null && schools.getAdapter().getCount() > 0, 10000);
		assertEquals("广东省", text(a.mRoot, R.id.province));
		assertEquals("广州市", text(a.mRoot, R.id.city));
		assertEquals("越秀区", text(a.mRoot, R.id.district));
		assertEquals("越秀东风小学", text(row(schools, 0), R.id.title));

		a.findViewById(R.id.district).performClick();
		// The district picker is a popup (mPW), so its list is found in the popup's content view
		// and not in the activity.
		ListView districts = a.mPW.getContentView().findViewById(R.id.addressList);
		// Idles the looper so the popup's list has its adapter before any row is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("海珠区", text(row(districts, 1), R.id.address));
		// a row keeps a readable, tappable height though the adapter inflates it with no parent
		assertEquals(48 * a.getResources().getDisplayMetrics().density, row(districts, 1).getHeight(), 1);
		click(districts, 1);
		// Picking 海珠区 at row 1 reloads the schools for that district; 3 is the count of schools
		// added by otherStudentAdds.
		TestServer.waitFor(() -> schools.getAdapter().getCount() == 3, 10000);
		// Rows are grouped by catalog letter: 爱群小学 under A and 珠江小学 under Z, with 3号小学, which
		// starts with a digit, under # at the end.
		String[] names = { "爱群小学", "珠江小学", "3号小学" }, letters = { "A", "Z", "#" };
		for (int i = 0; i < 3; i++) {
			assertEquals(names[i], text(row(schools, i), R.id.title));
			assertEquals(letters[i], text(row(schools, i), R.id.catalog));
		}

		SideBar bar = a.findViewById(R.id.sidrbar);
		// Aims at the middle of the bar entry at index 25, which is Z, as the dialog check below
		// shows. Each entry is bar height / LETTERS.length pixels tall, so index 25 plus half an
		// entry gives its centre.
		float y = bar.getHeight() * (25 + 0.5f) / SideBar.LETTERS.length;
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, and that alone must scroll the list and show the letter
		// dialog.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The first school under Z, 珠江小学, is at position 1, so the list must scroll there.
		TestServer.waitFor(() -> schools.getFirstVisiblePosition() == 1, 2000);
		assertEquals("Z", text(a.mRoot, R.id.dialog));

		click(schools, 1);
		// Choosing a school saves it on the server, and the screen finishes once the answer
		// arrives.
		TestServer.waitFor(a::isFinishing, 10000);
		assertEquals(Constants.getStringByID(a, R.string.modify_success), ShadowToast.getTextOfLatestToast());
		LocalUserInfo user = new UserInfoFromDb(a).getUserInfo();
		assertEquals("珠江小学", user.schoolStr);
		assertEquals("海珠区", user.districtStr);
		// The school now has a positive server id, not the -1 it was sent with.
		assertTrue(user.schoolId > 0);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The profile built in openSchool is still alive and must show the new school.
		profileShows("珠江小学");
	}

	@Test
	public void withoutAFixTheFirstPlaceIsTakenAndAnEmptyDistrictOffersNoReload() throws Exception {
		signIn();
		// Passing null sets no fix, so the screen falls back to the first place the server offers,
		// 北京市 and 朝阳区.
		ModifySchoolActivity a = openSchool(null);
		// Waits for both the district name and the hidden progress layout, because the empty list
		// counts as final only once loading has ended.
		TestServer.waitFor(() -> "朝阳区".equals(text(a.mRoot, R.id.district))
				&& a.mProggressLayout.getVisibility() == View.GONE, 10000);
		assertEquals("北京市", text(a.mRoot, R.id.province));
		ListView schools = a.findViewById(R.id.school_list);
		assertEquals(0, schools.getAdapter().getCount());
		// An empty district is not a failed load, so the reload panel stays hidden and a toast
		// explains instead.
		assertEquals(View.GONE, a.mReloadLayout.getVisibility());
		assertEquals("该地区暂无学校", ShadowToast.getTextOfLatestToast());
	}
	/** From the school screen's "can't find my school", the add-school screen with its area panel open. */
	private AddSchoolActivity openAddSchool() throws Exception {
		signIn();
		ModifySchoolActivity a = openSchool("113.26,23.13,广东省,广州市");
		// Waits for the sort adapter so the area is known before "can't find my school" (feedback)
		// is tapped.
		TestServer.waitFor(() -> a.mSortAdapter != null, 10000);
		a.findViewById(R.id.feedback).performClick();
		AddSchoolActivity add = Robolectric.buildActivity(AddSchoolActivity.class,
				shadowOf(a).getNextStartedActivity()).setup().get();
		// The add screen starts with the school screen's area: province, city and district joined.
		assertEquals("广东省广州市越秀区", add.mAreaView.getText().toString());
		add.findViewById(R.id.area_layout).performClick();
		// Waits until the third area page, the district page, has a view before any row is tapped.
		TestServer.waitFor(() -> add.mFragments.get(2).getView() != null, 5000);
		return add;
	}

	/** Taps a row on one of the three area pages. */
	private static void pick(AddSchoolActivity add, int page, int position) {
		// Each page is a fragment with its own area_list; the tap goes to the row's root view, not
		// through performItemClick.
		ListView list = add.mFragments.get(page).getView().findViewById(R.id.area_list);
		row(list, position).findViewById(R.id.root).performClick();
	}

	private static void waitForDistricts(AddSchoolActivity add, String first) throws Exception {
		// mCurrentStatus and mAreaName are static fields of AddSchoolActivity, so this reads class
		// state. GETNULL, together with the expected name at mAreaName[2], marks the district page
		// as loaded for the new choice.
		TestServer.waitFor(() -> AddSchoolActivity.mCurrentStatus == AddSchoolActivity.GETNULL
				&& first.equals(AddSchoolActivity.mAreaName[2]), 10000);
	}

	@Test
	public void addASchool() throws Exception {
		AddSchoolActivity add = openAddSchool();
		// Province row 1 ends up as 湖南省 in the final area text; its districts load with 芙蓉区 first.
		pick(add, 0, 1);
		waitForDistricts(add, "芙蓉区");
		// Choosing a province moves the pager on to the city page.
		assertEquals(1, add.mAreaInfo.getCurrentItem());
		// City row 1 ends up as 株洲市, whose first district is 天元区.
		pick(add, 1, 1);
		waitForDistricts(add, "天元区");
		pick(add, 2, 0);
		add.findViewById(R.id.area_ok).performClick();
		assertEquals("湖南省株洲市天元区", add.mAreaView.getText().toString());
		assertEquals(View.GONE, add.mAreaRoot.getVisibility());
		add.mSchool.setText("天元!一小");
		// The name field drops the "!", so the name that is saved is 天元一小.
		assertEquals("天元一小", add.mSchool.getText().toString());
		add.mSave.performClick();
		TestServer.waitFor(add::isFinishing, 10000);
		assertEquals(Constants.getStringByID(add, R.string.modify_success), ShadowToast.getTextOfLatestToast());
		LocalUserInfo user = new UserInfoFromDb(add).getUserInfo();
		assertEquals("天元一小", user.schoolStr);
		assertEquals(430211, user.districtId);
		Answer a = new Answer();
		// Reads the district's school list from the server as another client would, showing the
		// school was stored there.
		api.getSchoolList(-1, -1, 430211, 1, a);
		assertTrue(a.await().value.toString().contains("天元一小"));
		profileShows("天元一小");
	}

	@Test
	public void savingWithoutTheAreaOkSendsTheDistrictKeptHere() throws Exception {
		AddSchoolActivity add = openAddSchool();
		pick(add, 0, 1);
		waitForDistricts(add, "芙蓉区");
		// The panel is closed through area_root instead of area_ok. The save must still send the
		// district the screen holds, so the check reads that district back from the stored user
		// rather than naming it.
		add.findViewById(R.id.area_root).performClick();
		add.mSchool.setText("芙蓉一小");
		add.mSave.performClick();
		TestServer.waitFor(add::isFinishing, 10000);
		Answer a = new Answer();
		api.getSchoolList(-1, -1, new UserInfoFromDb(add).getUserInfo().districtId, 1, a);
		assertTrue(a.await().value.toString().contains("芙蓉一小"));
	}

	@Test
	public void anEmptyAreaOrABlankNameIsRefused() throws Exception {
		AddSchoolActivity add = openAddSchool();
		pick(add, 0, 1);
		// the new province's districts are still on their way
		add.findViewById(R.id.area_ok).performClick();
		assertEquals(Constants.getStringByID(add, R.string.district_empty), ShadowToast.getTextOfLatestToast());
		waitForDistricts(add, "芙蓉区");
		add.findViewById(R.id.area_ok).performClick();
		// An empty name is refused with school_empty, and a whitespace-only name with
		// school_cannotbe_blank; these are two separate checks.
		add.mSave.performClick();
		assertEquals(Constants.getStringByID(add, R.string.school_empty), ShadowToast.getTextOfLatestToast());
		add.mSchool.setText("   ");
		add.mSave.performClick();
		assertEquals(Constants.getStringByID(add, R.string.school_cannotbe_blank), ShadowToast.getTextOfLatestToast());
		// None of the refusals finishes the screen.
		assertFalse(add.isFinishing());
	}

	@Test
	public void theAreaPagesComeBackAfterARotation() throws Exception {
		// A second add screen is built from the first one's intent, so that it can be recreated
		// through its controller.
		ActivityController<AddSchoolActivity> c = Robolectric.buildActivity(AddSchoolActivity.class, openAddSchool().getIntent()).setup();
		c.get().findViewById(R.id.area_layout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// recreate() destroys and rebuilds the activity as a rotation would; the returned activity
		// is a new object.
		AddSchoolActivity add = c.recreate().get();
		add.findViewById(R.id.area_layout).performClick();
		// the areas load again after the screen's 500 ms start message
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After recreation the district page loads 朝阳区, the first place, and does not keep the 广州市
		// area the screen started with.
		waitForDistricts(add, "朝阳区");
		pick(add, 0, 1);
		waitForDistricts(add, "芙蓉区");
	}
}
