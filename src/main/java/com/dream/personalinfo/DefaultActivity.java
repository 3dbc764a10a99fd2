/*
 * Routes the launch to the login screen or the profile screen, depending on whether a local user
 * record exists in the database, then closes itself. An incoming flag that disables animation is
 * read, passed on to the next screen and also used to skip this screen's slide transition.
 */
package com.dream.personalinfo;

import android.app.ReadboyActivity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;

public class DefaultActivity extends ReadboyActivity{
	long MINSIZE = 10;
	protected boolean onInit() {
		
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		UserInfoFromDb userInfoFromDb = new UserInfoFromDb(this);
		LocalUserInfo info = userInfoFromDb.getUserInfo();
		boolean isforbidanimation = false;
		if (getIntent() != null) {
			isforbidanimation = getIntent().getBooleanExtra(
					Constants.ISFORBIDANIMATION, false);
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(Constants.ISFORBIDANIMATION, isforbidanimation);
		// A null record means no user is stored locally, so the login flow opens.
		if(info == null){
			intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.LoginingActivity");
		}else {
				intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.PersonalInfoActivity");
		}
		launchForResult(intent, -1);
		finish();
		// Called after finish so the slide applies to this screen's exit.
		if (!isforbidanimation) {
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
		return true;
	}
}
