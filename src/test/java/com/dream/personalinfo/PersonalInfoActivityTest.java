/*
 * Checks PersonalInfoActivity as a whole: how it renders a stored user and refreshes on
 * ACTION_MODIFY, which editor each row opens, avatar changes from the album or the camera, today's
 * courses and the course ring from the timetable provider, and the settings path to about and
 * logout. Each test writes its data first, user rows into PersonalProvider through store and
 * courses and times into CourseProvider's URIs through course and time, and builds the page
 * afterwards. Because the page reads that data when it starts or resumes, or on a broadcast, the
 * order of writes and page events decides what it shows.
 */
package com.dream.personalinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.schedule.CircleMenuLayout;
import com.dream.personalinfo.schedule.CircleMenuManager;
import com.dream.personalinfo.schedule.Constant;
import com.dream.personalinfo.schedule.RoundImageView;
import com.dream.personalinfo.schedule.WhewView;
import com.dream.provider.PersonalProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;

import cn.classone.biaoge.CourseProvider;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

	@Before
	public void setUp() {
		TestServer.get();
	}

	private static void store(Object... pairs) {
		// pairs alternates column name and value, and each value is stored as its String.valueOf
		// text; an odd number of arguments throws at pairs[i + 1].
		ContentValues v = new ContentValues();
		for (int i = 0; i < pairs.length; i += 2) {
			v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
		}
		RuntimeEnvironment.getApplication().getContentResolver().insert(PersonalProvider.PERSONAL_CONTENT_URI, v);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so successive calls walk through
		// the started activities in order.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void showsStoredUserEachRowOpensItsEditorAndAnEditorsChangeShows() {
		store(UserInfoFromDb.T_UID, 7, UserInfoFromDb.T_USERNAME, "13800000050", UserInfoFromDb.T_REALNAME, "小明",
				UserInfoFromDb.T_GENDER, 1, UserInfoFromDb.T_BLOODTYPE, "3", UserInfoFromDb.T_GRADE, "三年级",
				UserInfoFromDb.T_SCHSTR, "实验小学", UserInfoFromDb.T_HOBBY, "足球,音乐");
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		assertEquals("13800000050", text(a, R.id.mobile));
		assertEquals("小明", text(a, R.id.name));
		// The stored gender 1 and blood type "3" are shown as labels, not numbers.
		assertEquals("女", text(a, R.id.gender));
		assertEquals("AB型", text(a, R.id.bloodtype));
		assertEquals("三年级", text(a, R.id.user_grade_content));
		assertEquals("实验小学", text(a, R.id.user_school_content));
		// The comma-separated hobbies are shown joined by a space.
		assertEquals("足球 音乐", text(a, R.id.hobby));
		// An unset weak subject shows a placeholder text.
		assertEquals("未填写", text(a, R.id.weak_subject));
		// no timetable app here
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_course).getVisibility());

		// rows and editors must stay the same length and in matching order; "Hobby", for example,
		// must open com.dream.personalinfo.HobbyActivity.
		int[] rows = { R.id.base_info_content_name, R.id.base_info_content_gender, R.id.base_info_content_birthday,
				R.id.base_info_content_bloodtype, R.id.user_grade, R.id.user_school, R.id.user_teaching_material,
				R.id.user_hobby, R.id.myinfo_weak_subject, R.id.setting };
		String[] editors = { "ModifyNickname", "ModifyGender", "ModifyBirthday", "ModifyBloodtype", "ModifyUserInfo",
				"ModifySchool", "SelectSubject", "Hobby", "WeakSubject", "Settings" };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals("com.dream.personalinfo." + editors[i] + "Activity", started(a));
		}

		// Inserting only a new name must change what the page reads after the broadcast below.
		store(UserInfoFromDb.T_REALNAME, "小红");
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Constants.ACTION_MODIFY));
		// The broadcast is handled on the main looper, so the name changes only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小红", text(a, R.id.name));
	}

	/**
	 * Native graphics mode gives bitmaps real pixels and sizes, which the width and height checks
	 * below depend on.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromTheAlbumOrCameraIsUploadedStoredAndShown() throws Exception {
		// Signs in first, so the avatar upload has a user on the server.
		TestServer.signIn("secret51");
		PersonalInfoActivity a = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();

		a.findViewById(R.id.user_icon).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancelling closes the dialog and starts nothing.
		dialog.findViewById(R.id.cancel).performClick();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());

		a.findViewById(R.id.user_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.goToAlbum).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// the gallery (the host's part) hands back a picture
		File picture = File.createTempFile("picture", ".png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", picture);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// before is null here, so any avatar counts as new.
		assertAvatar(a, null, 40, 30);

		a.findViewById(R.id.user_icon).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.goToCamera).performClick();
		Intent capture = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// the camera (the host's part) hands back a thumbnail
		String before = new UserInfoFromDb(a).getUserInfo().avatar;
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888)));
		assertAvatar(a, before, 20, 10);
	}

	/** Waits for a new avatar: the server serves the written file, the provider holds it, the page shows it. */
	private static void assertAvatar(Activity a, String before, int width, int height) throws Exception {
		// Polls for up to 10 s until the stored avatar is set and differs from before.
		TestServer.waitFor(() -> {
			String avatar = new UserInfoFromDb(a).getUserInfo().avatar;
			return avatar != null && !avatar.equals(before);
		}, 10000);
		LocalUserInfo user = new UserInfoFromDb(a).getUserInfo();
		// The bytes written to Constants.ICONPATH + ".jpg" must equal what the stored avatar URL
		// serves.
		byte[] written = Files.readAllBytes(new File(Constants.ICONPATH + ".jpg").toPath());
		try (InputStream served = new URL(user.avatar).openStream()) {
			assertArrayEquals(written, served.readAllBytes());
		}
		Bitmap stored = new UserInfoFromDb(a).getUserIcon();
		assertEquals(width, stored.getWidth());
		// the page shows the new picture (the default icon is 96x96)
		Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.user_icon)).getDrawable()).getBitmap();
		assertEquals(width, shown.getWidth());
		assertEquals(height, shown.getHeight());
	}

	private static void course(int xp, int yp, String name) {
		ContentValues v = new ContentValues();
		// XP takes the weekday index computed in the tests, and YP the position within the day,
		// which sets the list order checked below.
		v.put(Constant.XP, xp);
		v.put(Constant.YP, yp);
		v.put(Constant.NAME, name);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(Constant.courseAllUri), v);
	}

	@Test
	public void todaysCoursesComeFromTheTimetableApp() throws Exception {
		store(UserInfoFromDb.T_UID, 7, UserInfoFromDb.T_USERNAME, "13800000052");
		// the host installs the timetable app, with a course on another day only
		PackageInfo timetable = new PackageInfo();
		timetable.packageName = Constant.PACKAGE_NAME;
		timetable.applicationInfo = new ApplicationInfo();
		timetable.applicationInfo.packageName = Constant.PACKAGE_NAME;
		// The app's data directory must exist, so it points at a new temporary directory.
		timetable.applicationInfo.dataDir = Files.createTempDirectory("timetable").toString();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(timetable);
		// Registers CourseProvider under the authority the page queries.
		Robolectric.setupContentProvider(CourseProvider.class, "cn.classone.biaoge.provider");
		int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
		// Maps Calendar's weekdays to 0 for Monday through 6 for Sunday; Monday (2) gives 0,
		// Saturday (7) gives 5 and Sunday gives 6.
		int today = day == Calendar.SUNDAY ? 6 : day - 2;
		// (today + 1) % 7 is always another day; Sunday's 6 wraps to Monday's 0.
		course((today + 1) % 7, 0, "英语");
		ActivityController<PersonalInfoActivity> page = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		LinearLayout list = page.get().findViewById(R.id.addClassLayout);
		assertEquals(0, list.getChildCount());
		assertEquals(View.VISIBLE, page.get().findViewById(R.id.no_course).getVisibility());

		course(today, 0, "语文");
		course(today, 1, "数");
		// Pausing and resuming makes the page query again, picking up the two new courses in YP
		// order.
		page.pause().resume();
		assertEquals(2, list.getChildCount());
		assertEquals("语文", ((TextView) list.getChildAt(0)).getText().toString());
		assertEquals("数", ((TextView) list.getChildAt(1)).getText().toString());
		assertEquals(View.GONE, page.get().findViewById(R.id.no_course).getVisibility());
	}

	private static void time(String start, String stop) {
		ContentValues v = new ContentValues();
		v.put(Constant.START_TIME, start);
		v.put(Constant.STOP_TIME, stop);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(Constant.timeUri), v);
	}

	@Test
	public void courseRingFollowsTheClockFromABreakIntoTheNextCourse() {
		TimeZone zone = TimeZone.getDefault();
		try {
			// the clock shows 12 o'clock here, in a break after the first course
			int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
			// With a GMT hour of 3 this gives "GMT+9"; with 23 it gives "GMT-11", since %+d always
			// writes the sign.
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 12 - hour)));
			Robolectric.setupContentProvider(CourseProvider.class, "cn.classone.biaoge.provider");
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
			int today = day == Calendar.SUNDAY ? 6 : day - 2;
			course(today, 0, "语");
			course(today, 1, "数");
			time("08:00", "09:00");
			time("13:00", "14:00");
			Activity a = Robolectric.buildActivity(Activity.class).setup().get();
			CircleMenuLayout ring = new CircleMenuLayout(a, null);
			// The manager is built only for what it does to the ring; child 0 of the ring is then
			// the centre label.
			new CircleMenuManager(a, a.getContentResolver(), ring, new WhewView(a, null), new RoundImageView(a, null));
			TextView centre = (TextView) ring.getChildAt(0);
			// At 12:00, between the 08:00~09:00 and 13:00~14:00 courses, the name and time lines
			// are empty and only "1/2" shows.
			assertEquals("\n\n1/2", centre.getText().toString());

			// an hour on, the clock ticks into the second course
			TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 13 - hour)));
			a.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("数学\n13:00~14:00\n1/2", centre.getText().toString());
		} finally {
			// The default zone is restored even on failure, so later tests see the normal clock.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void settingsOpensAboutKeepsScreenWithoutFeedbackAppAndLogsOut() {
		store(UserInfoFromDb.T_UID, 7, UserInfoFromDb.T_USERNAME, "13800000053");
		AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
		// An account of the app's type, so logout has one to remove.
		accounts.addAccountExplicitly(new Account("13800000053", Constants.ACCOUNT_TYPE), "x", null);
		// activities that are not installed here cannot start
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		PersonalInfoActivity page = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		page.findViewById(R.id.setting).performClick();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(page).getNextStartedActivity()).setup().get();

		settings.findViewById(R.id.aboutus).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		assertEquals("V1.0", text(about, R.id.version));

		// With no feedback app, nothing starts and settings stays open.
		settings.findViewById(R.id.feedback).performClick();
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());

		settings.findViewById(R.id.logout).performClick();
		// Logout's work is posted, so 100 ms of looper time must pass before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Logout removes the account and the stored user, closes the profile page and settings,
		// and opens the login screen.
		assertEquals(0, accounts.getAccountsByType(Constants.ACCOUNT_TYPE).length);
		assertNull(new UserInfoFromDb(settings).getUserInfo());
		assertTrue(page.isFinishing());
		assertEquals("com.dream.personalinfo.LoginingActivity", started(settings));
		assertTrue(settings.isFinishing());
	}
}
