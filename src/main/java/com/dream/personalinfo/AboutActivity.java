/*
 * About screen that sets its title and shows the installed version name after a "V". The back key
 * and the toolbar's back button both close it with a slide.
 */
package com.dream.personalinfo;

import android.app.ReadboyActivity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

/**
 * About screen, opened from Settings: the app's icon, name and version.
 */
public class AboutActivity extends ReadboyActivity implements View.OnClickListener {

	@Override
	protected boolean onInit() {
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.top_title)).setText(R.string.aboutus);
		// If the package lookup fails, the label reads just "V".
		String version = "";
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) findViewById(R.id.version)).setText("V" + version);
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		// Placed after finish() so this slide replaces the default closing animation.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toolback) {
			onBackPressed();
		}
	}
}
