/*
 * Stand-in for the device vendor's Activity base class, which ships in the tablet's own
 * framework and is not served by any registry. It maps the Activity lifecycle onto the
 * hooks the app's screens override: onInit from onCreate (the screen finishes when it
 * returns false), onContinue from onResume, onExit once from onDestroy.
 */
package android.app;

import android.content.Intent;
import android.os.Bundle;

public class ReadboyActivity extends Activity {
	private boolean mExited;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!onInit()) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onContinue();
	}

	@Override
	protected void onDestroy() {
		if (!mExited) {
			mExited = true;
			onExit();
		}
		super.onDestroy();
	}

	protected boolean onInit() {
		return true;
	}

	protected void onContinue() {
	}

	public void onExit() {
	}

	public void launchForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
}
