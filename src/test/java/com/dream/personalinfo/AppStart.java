/*
 * Walks the app from its launcher screen to the screen where it stops. It first prepares the test
 * server, optionally with one user account. It installs a package for the timetable app, with a
 * temporary data directory and a registered CourseProvider. It then starts each activity that the
 * previous one opened, until one opens nothing. On the login screen it types the credentials,
 * clicks login and waits for the next screen. Finally it prints the visible texts of the last
 * screen and saves a PNG of its window to target/app-start.png.
 */
package com.dream.personalinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part: starts the stand-in server, installs the timetable app's stand-in, launches the
 * manifest's launcher, follows each screen it opens and shows the last one. With
 * -Dappstart.login=mobile:password the user is registered on the stand-in and logs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Splitting an empty property gives one empty element, and "a:b:c" gives three, so only a
		// value with exactly one colon turns on the login.
		String[] login = System.getProperty("appstart.login", "").split(":");
		if (login.length == 2) {
			TestServer.get().addUser(login[0], login[1]);
		} else {
			// Called in both branches, so the server is obtained before any activity starts.
			TestServer.get();
		}
		PackageInfo timetable = new PackageInfo();
		timetable.packageName = "cn.classone.biaoge";
		timetable.applicationInfo = new ApplicationInfo();
		timetable.applicationInfo.packageName = timetable.packageName;
		timetable.applicationInfo.dataDir = Files.createTempDirectory("timetable").toString();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(timetable);
		// Registers CourseProvider under this authority, so resolver calls for that authority
		// reach a live provider during the run.
		Robolectric.setupContentProvider(cn.classone.biaoge.CourseProvider.class, "cn.classone.biaoge.provider");

		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dream.personalinfo");
		Activity activity = null;
		// The loop ends when a screen opens nothing, and activity then holds that last screen.
		while (intent != null) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(type, intent).setup().get();
			System.out.println("started " + type.getName());
			// Runs the work posted during setup, so screens that open the next one from a callback
			// are seen by getNextStartedActivity.
			shadowOf(Looper.getMainLooper()).idle();
			if (activity instanceof LoginingActivity && login.length == 2) {
				((EditText) activity.findViewById(R.id.login_username)).setText(login[0]);
				((EditText) activity.findViewById(R.id.login_password)).setText(login[1]);
				activity.findViewById(R.id.login_login).performClick();
				Activity from = activity;
				// The wait is up to 20000 ms for the login answer to open a screen. from is a
				// final copy, so the lambda can use it.
				TestServer.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null, 20000);
			}
			intent = shadowOf(activity).getNextStartedActivity();
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println("screen: " + activity.getClass().getName() + "\ntexts:" + texts);
		// createBitmap rejects a zero width or height, so an unmeasured view still yields a 1x1
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void collect(View view, StringBuilder texts) {
		// A GONE or INVISIBLE view is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
