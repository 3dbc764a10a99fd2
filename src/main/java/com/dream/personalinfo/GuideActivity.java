/*
 * Shows a guide screen. Tapping the root view opens the user-info optimization screen, marked as
 * coming from the guide, and closes the guide; the back control or back key only closes it.
 */
package com.dream.personalinfo;

import android.app.Activity;
import android.app.ReadboyActivity;
import android.content.Intent;
import android.view.View;

public class GuideActivity extends ReadboyActivity implements View.OnClickListener{

	@Override
	protected boolean onInit() {
		setContentView(R.layout.activity_guide);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.root:
			Intent intent = new Intent();
			intent.putExtra(Constants.ISFROMGUIDE, true);
			intent.setClassName("com.dream.personalinfo", 
					"com.dream.personalinfo.OptimizeUserInfoActivity");
			// RESULT_OK equals -1, the same value DefaultActivity passes.
			launchForResult(intent, Activity.RESULT_OK);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			finish();
			break;

		default:
			break;
		}
		
	}
	@Override
	public void onBackPressed() {
		finish();
	}
	
}
