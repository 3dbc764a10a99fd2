/*
 * Checks the hobby and weak-subject screens against the test server. A user is signed in with a
 * grade and stored choices, and each screen is opened from the profile page's row intent. The test
 * then compares the options shown with the server's list, ordered most chosen first. It taps
 * options up to the limits of five hobbies and three subjects and saves. It then asserts the
 * server log line, the stored columns, the broadcast and the profile page's refresh. Server
 * requests are counted from stdout captured by TestServer.teeOut, and asynchronous work is driven
 * by idling the paused main looper in small clock steps.
 */
package com.dream.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.HobbyInfo;
import com.dream.standin.StandInServer;
import com.dream.viewpager.JazzyViewPager;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HobbyWeakSubjectTest {
	/**
	 * The shared server from TestServer.get(), used for its base URL, its lock and stopping or
	 * restarting it.
	 */
	private StandInServer server;
	/**
	 * Created on the first fromProfile call and reused afterwards, so later assertions can see the
	 * same page refresh after a save.
	 */
	private PersonalInfoActivity profile;
	/**
	 * Captured stdout, where the server logs each request. It is restored in tearDown.
	 */
	private ByteArrayOutputStream log;

	@Before
	public void setUp() {
		server = TestServer.get();
		log = TestServer.teeOut();
	}

	@After
	public void tearDown() {
		TestServer.restoreOut();
	}

	/** A new user on the server, signed in on the tablet with the given grade and stored choices. */
	private void signIn(int gradeId, String hobby, String weak) throws Exception {
		TestServer.signIn("abc123", UserInfoFromDb.T_GRADEID, gradeId, UserInfoFromDb.T_HOBBY, hobby,
				UserInfoFromDb.T_WEAKSUBJECT, weak);
	}

	/** The server's hobbies or weak subjects, most chosen first, ties by id. */
	private List<String> mostChosenFirst(String kind) throws Exception {
		// Reads the server's list straight over HTTP, independent of the app, to get the expected
		// order.
		JSONArray a = new JSONObject(new String(new URL(server.baseUrl() + "/v1/interest/" + kind).openStream()
				.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
		List<JSONObject> items = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			items.add(a.getJSONObject(i));
		}
		// Negating amount sorts descending. Example: amounts 5, 5, 3 with ids 4, 2, 1 give ids 2,
		// 4, 1.
		items.sort(Comparator.comparingInt((JSONObject o) -> -o.optInt("amount")).thenComparingInt(o -> o.optInt("id")));
		List<String> names = new ArrayList<>();
		for (JSONObject o : items) {
			names.add(o.optString("name"));
		}
		return names;
	}

	/** Idles the main looper, letting the clock run by step ms each round, until cond holds. */
	private static void await(java.util.function.BooleanSupplier cond, long step) throws InterruptedException {
		TestServer.waitFor(() -> {
			// Advancing the clock lets delayed messages and animations fire, and the check re-runs
			// until it holds or 10000 ms pass.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step));
			return cond.getAsBoolean();
		}, 10000);
	}

	private static String stored(Activity a) {
		com.dream.getdbinfo.LocalUserInfo u = new UserInfoFromDb(a).getUserInfo();
		// A column never set reads as "null" here, as the assertions expect.
		return u.hobby + "|" + u.weakSubject;
	}

	private static Intent lastBroadcast() {
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		return sent.isEmpty() ? null : sent.get(sent.size() - 1);
	}

	private int modifyRequests() {
		// The limit -1 keeps trailing empty pieces, so a match at the very end still counts. Two
		// matches give three pieces, so the result is 2.
		return log.toString(StandardCharsets.UTF_8).split("POST /v1/interest/modify", -1).length - 1;
	}

	/** The pager's pages in the order shown. */
	private static List<View> pages(Activity a) {
		JazzyViewPager pager = a.findViewById(R.id.hobbyViewPager);
		List<View> pages = new ArrayList<>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			pages.add(pager.getChildAt(i));
		}
		// Child index order need not be display order, so pages are sorted by their left edge.
		pages.sort(Comparator.comparingInt(View::getLeft));
		return pages;
	}

	/** The filled texts with the given ids, page by page. */
	private static List<TextView> filled(Activity a, int... ids) {
		List<TextView> options = new ArrayList<>();
		for (View page : pages(a)) {
			for (int id : ids) {
				TextView t = page.findViewById(id);
				// Empty slots, such as those on a part-filled last page, are left out.
				if (t.getText().length() > 0) {
					options.add(t);
				}
			}
		}
		return options;
	}

	private static List<TextView> hobbyOptions(Activity a) {
		return filled(a, R.id.hobbyText1, R.id.hobbyText2, R.id.hobbyText3, R.id.hobbyText4, R.id.hobbyText5,
				R.id.hobbyText6, R.id.hobbyText7, R.id.hobbyText8, R.id.hobbyText9);
	}

	private static List<String> texts(List<TextView> views) {
		List<String> texts = new ArrayList<>();
		for (TextView t : views) {
			texts.add(t.getText().toString());
		}
		return texts;
	}

	private static TextView named(List<TextView> options, String name) {
		for (TextView t : options) {
			if (t.getText().toString().equals(name)) {
				return t;
			}
		}
		throw new AssertionError(name);
	}

	/** The intent the profile page's row starts its screen with. */
	private Intent fromProfile(int row) {
		if (profile == null) {
			profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		}
		profile.findViewById(row).performClick();
		return shadowOf(profile).getNextStartedActivity();
	}

	private HobbyActivity openHobbies() throws Exception {
		HobbyActivity a = Robolectric.buildActivity(HobbyActivity.class, fromProfile(R.id.user_hobby)).setup().get();
		JazzyViewPager pager = a.findViewById(R.id.hobbyViewPager);
		// Waits until both pages exist and are laid out (width above 0), so findViewById and
		// clicks work on them.
		await(() -> pager.getChildCount() == 2 && pager.getChildAt(0).getWidth() > 0, 10);
		return a;
	}

	@Test
	public void hobbiesAreChosenNineAPageAtMostFiveAndSavedInIdOrder() throws Exception {
		signIn(7, "编程", null);
		HobbyActivity a = openHobbies();
		List<TextView> options = hobbyOptions(a);
		List<String> shown = texts(options);
		assertEquals(mostChosenFirst("hobbies"), shown);
		// With nine slots a page, option index 9 (the tenth) is the first slot of page two.
		assertEquals(shown.get(9), ((TextView) pages(a).get(1).findViewById(R.id.hobbyText1)).getText().toString());
		assertFalse(named(options, "编程").isEnabled());

		for (String name : new String[] { "摄影", "阅读", "足球", "绘画", "音乐" }) {
			((View) named(options, name).getParent()).performClick();
		}
		// 编程 was already saved and four more taps make five, so the tap on 音乐, a sixth, is refused
		// with this toast.
		assertEquals(a.getString(R.string.select_no_more_than_5), ShadowToast.getTextOfLatestToast());
		// A refused option stays enabled, while chosen ones are shown disabled.
		assertTrue(named(options, "音乐").isEnabled());
		assertFalse(named(options, "摄影").isEnabled());

		a.findViewById(R.id.next).performClick();
		await(a::isFinishing, 10);
		assertEquals(a.getString(R.string.modify_success), ShadowToast.getTextOfLatestToast());
		// The ids reach the server sorted ascending, whatever order they were tapped in.
		assertTrue(log.toString(StandardCharsets.UTF_8).contains(" hobby=1,2,9,15,16"));
		// The stored names follow the same id order, and the weak-subject column stays unset.
		assertEquals("阅读,绘画,足球,编程,摄影|null", stored(a));
		assertEquals("personalInfo_modifyweakhobby", lastBroadcast().getAction());
		// The broadcast's type is 1 for hobbies and 0 for weak subjects.
		assertEquals(1, lastBroadcast().getIntExtra("type", -1));
		// The profile page shows them, four a page.
		await(() -> pages(profile).size() == 2 && pages(profile).get(1).getLeft() > 0, 10);
		// Five hobbies at four a page fill page one and put only 摄影 on page two.
		assertEquals(List.of("阅读", "绘画", "足球", "编程", "摄影"), texts(filled(profile, R.id.hobby1, R.id.hobby2, R.id.hobby3, R.id.hobby4)));
		assertEquals("摄影", ((TextView) pages(profile).get(1).findViewById(R.id.hobby1)).getText().toString());

		// Back on the screen the saved choice starts selected, and leaving it unchanged sends nothing.
		int requests = modifyRequests(), broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		HobbyActivity again = openHobbies();
		List<TextView> now = hobbyOptions(again);
		// Saved choices are not moved to the front; the list keeps its most-chosen-first order.
		assertEquals(mostChosenFirst("hobbies").get(0), now.get(0).getText().toString());
		for (String name : new String[] { "摄影", "阅读", "足球", "绘画", "编程" }) {
			assertFalse(named(now, name).isEnabled());
		}
		again.findViewById(R.id.next).performClick();
		assertTrue(again.isFinishing());
		// Gives any save request a second to be sent before the counts are compared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(requests, modifyRequests());
		assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void withoutTheHobbyListNextSavesNothing() throws Exception {
		signIn(7, "编程", null);
		Intent intent = fromProfile(R.id.user_hobby);
		int port = Integer.parseInt(server.baseUrl().replaceAll(".*:", ""));
		server.stop(); // the hobby list cannot be fetched
		HobbyActivity a = Robolectric.buildActivity(HobbyActivity.class, intent).setup().get();
		try {
			await(() -> a.findViewById(R.id.reload_layout).getVisibility() == View.VISIBLE, 10);
		} finally {
			// Restarts on the same port inside finally, so later tests reach the server even if
			// the wait fails.
			server.start(port);
		}
		a.findViewById(R.id.next).performClick();
		assertTrue(a.isFinishing());
		assertEquals("编程|null", stored(a));
	}

	@Test
	public void aThirdPageKeepsItsSavedHobbyAndTakesTaps() throws Exception {
		signIn(7, "h19", null);
		HobbyActivity a = openHobbies();
		// a list of 20 hobbies (three pages) as the fetch hands it over, with MSG_GETHOBBYEND
		a.mHobbyInfos = new HobbyInfo[20];
		for (int i = 0; i < 20; i++) {
			a.mHobbyInfos[i] = new HobbyInfo();
			a.mHobbyInfos[i].id = i + 1;
			a.mHobbyInfos[i].name = "h" + i;
		}
		// Handled once the main looper is idled in the loop below.
		a.mHandler.sendEmptyMessage(4864);
		JazzyViewPager pager = a.findViewById(R.id.hobbyViewPager);
		// Idling first each time lets posted pager work run, then the pager moves to page three,
		// back to page one and to page three again.
		for (int page : new int[] { 2, 0, 2 }) {
			shadowOf(Looper.getMainLooper()).idle();
			pager.setCurrentItem(page, false);
		}
		assertFalse(named(hobbyOptions(a), "h19").isEnabled());
		((View) named(hobbyOptions(a), "h18").getParent()).performClick();
		// The saved hobby comes first and the tapped one follows it.
		assertEquals(List.of("h19", "h18"), a.mHobbies);
	}

	/**
	 * The slots' start signal (after 500 ms) may come before the server's answer or after it. The
	 * stand-in answers under its lock, so holding that lock plays a slow server.
	 */
	private WeakSubjectActivity openWeakSubjects(boolean slowServer) throws Exception {
		WeakSubjectActivity a;
		Intent intent = fromProfile(R.id.myinfo_weak_subject);
		// Holding the server's lock keeps it from answering while the screen starts and the clock
		// runs one second, so the 500 ms signal comes first. A fresh Object's lock blocks no one.
		synchronized (slowServer ? server : new Object()) {
			a = Robolectric.buildActivity(WeakSubjectActivity.class, intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		View first = a.findViewById(R.id.sub1);
		// Waits for the first slot to be shown at full scale before returning.
		await(() -> first.getVisibility() == View.VISIBLE && first.getScaleX() == 1f, 100);
		return a;
	}

	private static final int[] SUBTEXT = { R.id.subText1, R.id.subText2, R.id.subText3, R.id.subText4, R.id.subText5,
			R.id.subText6, R.id.subText7, R.id.subText8, R.id.subText9, R.id.subText10 };

	private static TextView subject(Activity a, String name) {
		for (int id : SUBTEXT) {
			TextView t = a.findViewById(id);
			// Null for slots that were never filled in, as for a primary-grade user.
			if (t != null && t.getText().toString().equals(name)) {
				return t;
			}
		}
		throw new AssertionError(name);
	}

	@Test
	public void weakSubjectsAreChosenAtMostThreeAndSavedInIdOrder() throws Exception {
		signIn(7, null, "数学");
		WeakSubjectActivity a = openWeakSubjects(false);
		List<String> all = mostChosenFirst("weaks");
		for (int i = 0; i < SUBTEXT.length; i++) {
			// The ten slots show the server's ten most chosen subjects in order.
			assertEquals(all.get(i), ((TextView) a.findViewById(SUBTEXT[i])).getText().toString());
		}
		assertFalse(subject(a, "数学").isEnabled());
		for (String name : new String[] { "历史", "物理", "语文" }) {
			((View) subject(a, name).getParent()).performClick();
		}
		assertEquals(a.getString(R.string.select_no_more_than_3), ShadowToast.getTextOfLatestToast());
		assertTrue(subject(a, "语文").isEnabled());

		a.findViewById(R.id.next).performClick();
		await(a::isFinishing, 10);
		// Three picks fill the limit: the saved 数学 and the taps on 历史 and 物理 (ids 2, 4, 8). The
		// third tap, on 语文, is refused.
		assertTrue(log.toString(StandardCharsets.UTF_8).contains(" weak=2,4,8"));
		assertEquals("null|数学,物理,历史", stored(a));
		assertEquals("personalInfo_modifyweakhobby", lastBroadcast().getAction());
		assertEquals(0, lastBroadcast().getIntExtra("type", -1));
		// The profile row joins the stored names with spaces once its refresh arrives.
		TestServer.waitFor(() -> ((TextView) profile.findViewById(R.id.weak_subject)).getText().toString().equals("数学 物理 历史"), 5000);

		// Back later, on a slow server: the saved choice still starts selected, and unchanged it sends nothing.
		int requests = modifyRequests();
		WeakSubjectActivity again = openWeakSubjects(true);
		for (String name : new String[] { "数学", "物理", "历史" }) {
			assertFalse(subject(again, name).isEnabled());
		}
		again.findViewById(R.id.next).performClick();
		assertTrue(again.isFinishing());
		assertEquals(requests, modifyRequests());
	}

	@Test
	public void primaryGradeUserIsOfferedOnlyTheFirstThreeSubjects() throws Exception {
		signIn(3, null, null);
		WeakSubjectActivity a = openWeakSubjects(false);
		List<String> expected = mostChosenFirst("weaks");
		// retainAll filters in place and keeps the most-chosen order.
		expected.retainAll(List.of("语文", "数学", "英语"));
		for (int i = 0; i < 3; i++) {
			assertEquals(expected.get(i), ((TextView) a.findViewById(SUBTEXT[i])).getText().toString());
		}
		// Only three slots exist, so the fourth slot's view is not present at all.
		assertNull(a.findViewById(R.id.sub4));
	}
}
