/*
 * Tests textbook choice for a senior-high user: the subject list, each subject's book list with
 * its type filter, one-tap saving from the profile, and saving a scanned book. setUp clears
 * ToastShowMessage.mToast and signs a fresh user in with grade id 9, grade 高一 and stage 3 through
 * TestServer. Screens are built from the intents their predecessors start, and results are handed
 * back with receiveResult. A save is confirmed in three ways: the subjects read back through
 * UserInfoFromDb, a personalInfo_modifybooks broadcast, and the profile's BookItem rows after the
 * looper idles.
 */
package com.dream.personalinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.SubjectInfo;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.personalinfo.view.BookItem;
import com.dream.standin.StandInServer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Choosing textbooks per subject, for a senior-high (高一) user registered on the stand-in server and logged in. */
@RunWith(RobolectricTestRunner.class)
public class SelectBookTest {
	/**
	 * Kept to build the scanned cover URL from the server's base URL.
	 */
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = TestServer.get();
		// Reset before each test because the field is static and so outlives a test's screens.
		ToastShowMessage.mToast = null;
		TestServer.signIn("secret1", UserInfoFromDb.T_GRADEID, 9, UserInfoFromDb.T_GRADE, "高一", UserInfoFromDb.T_STAGE, 3);
	}

	private static LocalUserInfo stored(Activity a) {
		return new UserInfoFromDb(a).getUserInfo();
	}

	/**
	 * Scans every broadcast the application has sent; Robolectric gives each test a fresh
	 * application, so a broadcast from an earlier test does not count.
	 */
	private static boolean broadcast() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if ("personalInfo_modifybooks".equals(i.getAction()))
				return true;
		return false;
	}

	/** Opens the book screen from the intent and waits for its list (header plus one row per edition). */
	static SelectBookActivity books(Intent intent) throws Exception {
		SelectBookActivity a = Robolectric.buildActivity(SelectBookActivity.class, intent).setup().get();
		ListView list = a.findViewById(R.id.book_list);
		// The adapter appears only after the books arrive from the server.
		TestServer.waitFor(() -> list.getAdapter() != null, 5000);
		return a;
	}

	/** The books of one edition row of the book list (row 0 is the header). */
	static ViewGroup row(SelectBookActivity a, int position) {
		ListView list = a.findViewById(R.id.book_list);
		// A fresh row view from the adapter, regardless of what is on screen; book_item holds one
		// child per book of that edition.
		return list.getAdapter().getView(position, null, list).findViewById(R.id.book_item);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void choosesTextbooksAndSavesThem() throws Exception {
		PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		// The new user has no books yet, so the profile shows the no_teaching_material notice.
		assertEquals(View.VISIBLE, profile.findViewById(R.id.no_teaching_material).getVisibility());
		profile.findViewById(R.id.user_teaching_material).performClick();
		SelectSubjectActivity subjects = Robolectric.buildActivity(SelectSubjectActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup().get();
		ListView courses = subjects.findViewById(R.id.courseList);
		TestServer.waitFor(() -> courses.getAdapter() != null, 5000);
		assertEquals(9, courses.getAdapter().getCount());
		View math = courses.getAdapter().getView(1, null, courses);
		assertEquals("数学", text(math, R.id.courseName));
		assertEquals("人教版", text(math, R.id.editionName));
		assertEquals(View.VISIBLE, subjects.findViewById(R.id.modify_notice).getVisibility());

		// Starts SelectBookActivity for a result; the test builds it from the captured intent.
		shadowOf(courses).performItemClick(1);
		IntentForResult started = shadowOf(subjects).getNextStartedActivityForResult();
		SelectBookActivity book = books(started.intent);
		assertEquals("数学教材", text(book.getWindow().getDecorView(), R.id.activity_top_title));
		// One header row plus two edition rows.
		assertEquals(3, ((ListView) book.findViewById(R.id.book_list)).getAdapter().getCount());
		// The second edition has four books before filtering.
		assertEquals(4, row(book, 2).getChildCount());
		book.mCustomerSpinner.performClick();
		// Picking type3 in the spinner's dialog filters the rows to 必修1, which leaves one book in
		// row 2.
		book.mCustomerSpinner.dialog.getContentView().findViewById(R.id.type3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("必修1", text(book.mHeader, R.id.book_type));
		assertEquals(1, row(book, 2).getChildCount());
		// This book screen returns its choice as a result; the stored values are checked only
		// after the subject list's ok button.
		row(book, 2).getChildAt(0).findViewById(R.id.book_click).performClick();
		assertTrue(book.isFinishing());
		Intent result = shadowOf(book).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		assertEquals("北师大版", result.getStringExtra("editionname"));

		// Hands the book screen's result to the subject list as if that screen had returned, and
		// the math row then shows the new edition.
		shadowOf(subjects).receiveResult(started.intent, Activity.RESULT_OK, result);
		assertEquals("北师大版", text(courses.getAdapter().getView(1, null, courses), R.id.editionName));
		subjects.findViewById(R.id.ok).performClick();
		TestServer.waitFor(subjects::isFinishing, 5000);
		// The saved bookId equals the one in the result intent, while subject 0 keeps its default
		// 人教版.
		assertEquals(result.getIntExtra("bookid", 0), stored(subjects).subjects[1].getInt("bookId"));
		assertEquals("北师大版", stored(subjects).subjects[1].getString("editionName"));
		assertEquals("人教版", stored(subjects).subjects[0].getString("editionName"));
		assertTrue(broadcast());
		// The profile's book rows are updated when the main looper runs after the save.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup shown = profile.findViewById(R.id.addBookLayout);
		assertEquals(9, shown.getChildCount());
		assertEquals("数学", ((BookItem) shown.getChildAt(1)).mSubjectName.getText().toString());
		assertEquals("北师大版", ((BookItem) shown.getChildAt(1)).mBookEditionName.getText().toString());
		// A fresh subject screen reads the saved choice back rather than the defaults.
		SelectSubjectActivity again = Robolectric.buildActivity(SelectSubjectActivity.class).setup().get();
		ListView saved = again.findViewById(R.id.courseList);
		TestServer.waitFor(() -> saved.getAdapter() != null, 5000);
		assertEquals("北师大版", text(saved.getAdapter().getView(1, null, saved), R.id.editionName));
	}

	@Test
	public void changesOneTextbookFromTheProfilePageAndSavesItAtOnce() throws Exception {
		// Writes two chosen books straight into the user row through SaveIcon, so the profile
		// opens with math on 人教版.
		SubjectInfo chosen = new SubjectInfo();
		chosen.subjectInfos[0] = "{\"bookId\":301110,\"editionId\":1,\"editionName\":\"人教版\"}";
		chosen.subjectInfos[1] = "{\"bookId\":302110,\"editionId\":1,\"editionName\":\"人教版\"}";
		new SaveIcon(RuntimeEnvironment.getApplication()).saveToDBByte(null, chosen, null);
		PersonalInfoActivity profile = Robolectric.buildActivity(PersonalInfoActivity.class).setup().get();
		ViewGroup shown = profile.findViewById(R.id.addBookLayout);
		BookItem math = (BookItem) shown.getChildAt(1);
		assertEquals("人教版", math.mBookEditionName.getText().toString());
		math.mItemClick.performClick();
		Intent intent = shadowOf(profile).getNextStartedActivity();
		// This flag is set when the screen is opened from the profile, and it makes the book
		// screen save on its own.
		assertTrue(intent.getBooleanExtra(Constants.SELECTBOOKANDSAVE, false));
		SelectBookActivity book = books(intent);
		// Row 2, first book: 302210 replaces 302110 in subjects[1], and subjects[0] keeps 301110.
		row(book, 2).getChildAt(0).findViewById(R.id.book_click).performClick();
		TestServer.waitFor(book::isFinishing, 5000);
		assertEquals(302210, stored(profile).subjects[1].getInt("bookId"));
		assertEquals(301110, stored(profile).subjects[0].getInt("bookId"));
		assertTrue(broadcast());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北师大版", ((BookItem) shown.getChildAt(1)).mBookEditionName.getText().toString());
	}

	@Test
	public void savesAScannedTextbookOfTheUsersGradeAtOnce() throws Exception {
		// Opens the book screen directly with saving turned on; subject 2 ends up in subjects[1]
		// after the save.
		Intent intent = new Intent().putExtra("grade", 10).putExtra("subject", 2).putExtra("stage", "gaozhong")
				.putExtra("allsubject", "123456789").putExtra(Constants.SELECTBOOKANDSAVE, true);
		SelectBookActivity book = books(intent);
		book.findViewById(R.id.scanning_book).performClick();
		// Scanning starts another app for a result; the test answers it with receiveResult.
		IntentForResult scan = shadowOf(book).getNextStartedActivityForResult();
		assertEquals("android.intent.action.READBOY", scan.intent.getAction());
		// bookType 1 with bookGrade 9 is refused with grade_no_contain followed by the user's
		// grade name, 高一.
		Intent found = new Intent().putExtra("bookType", 1).putExtra("bookGrade", 9).putExtra("subjectId", 2);
		shadowOf(book).receiveResult(scan.intent, Activity.RESULT_OK, found);
		assertEquals(book.getString(R.string.grade_no_contain) + "高一", ShadowToast.getTextOfLatestToast());
		// bookType 2 is refused as not a textbook, and the full book list stays on screen.
		shadowOf(book).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("bookType", 2));
		assertEquals("所选的内容不属于教材", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, book.findViewById(R.id.allbookslayout).getVisibility());

		// The same extras with bookGrade 10 and full book details are accepted and shown in the
		// scanning panel.
		found.putExtra("bookGrade", 10).putExtra("bookId", "302110").putExtra("bookName", "人教版数学高一")
				.putExtra("pressId", 1).putExtra("pressName", "人民教育出版社")
				.putExtra("bookCoverUrl", server.baseUrl() + "/cover/302110.png");
		shadowOf(book).receiveResult(scan.intent, Activity.RESULT_OK, found);
		assertEquals(View.VISIBLE, book.findViewById(R.id.scanninglayout).getVisibility());
		assertEquals("人民教育出版社", text(book.getWindow().getDecorView(), R.id.scanning_book_edition));
		// Tees standard output, where the server logs each request, so the request can be
		// searched; restoreOut runs in finally even when the wait fails.
		ByteArrayOutputStream log = TestServer.teeOut();
		try {
			book.findViewById(R.id.scanning_book_click).performClick();
			TestServer.waitFor(book::isFinishing, 5000);
		} finally {
			TestServer.restoreOut();
		}
		// The save request carries sx=302110.
		assertTrue(log.toString(StandardCharsets.UTF_8).contains(" sx=302110"));
		assertEquals(302110, stored(book).subjects[1].getInt("bookId"));
		assertTrue(broadcast());
		assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
		assertEquals(302110, shadowOf(book).getResultIntent().getIntExtra("bookid", 0));
		// The result gives the book id as an int, although the scan passed it as the string
		// "302110".
		assertEquals(2, shadowOf(book).getResultIntent().getIntExtra("subject", 0));
	}
}
