/*
 * Shows the account settings screen and handles its taps: logging out, opening the account safety,
 * about and feedback screens, or leaving. Logout removes every account of the app's account type,
 * deletes stored icon data through SaveIcon, broadcasts an exit action, and then a delayed handler
 * message opens the login screen and closes this one. onInit must run first, because it creates
 * the handler, AccountManager and SaveIcon that onClick and goToLoginPage use. Forward navigation
 * plays the right-in/left-out animation pair, and leaving plays the reverse pair.
 */
package com.dream.personalinfo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ReadboyActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Switch;

import com.dream.personalinfo.util.SaveIcon;
import com.dream.setbarcolor.SystemBarTintManager;

public class SettingsActivity extends ReadboyActivity implements View.OnClickListener {
	Switch mSwitchReceive;
	/**
	 * The only message code the handler acts on; a message with any other what value is ignored.
	 */
	private final int MSG_SWITCH_LOGIN = 0x1400;
	AccountManager mAccountManager;
	private Handler mHandler;
	SaveIcon mSaveIcon;

	@SuppressLint("HandlerLeak")
	@Override
	protected boolean onInit() {
		// Dark status-bar icons with content laid out under the status bar; the next two lines let
		// the window paint its own opaque bar background instead of a translucent one.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_settings);
		// Bound to the looper of the thread running onInit, so the login switch queued by
		// goToLoginPage runs there later; goToLoginPage must not be called before this assignment.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case MSG_SWITCH_LOGIN:
						Intent intent = new Intent();
						intent.setClassName("com.dream.personalinfo",
								"com.dream.personalinfo.LoginingActivity");
						launchForResult(intent, Activity.RESULT_OK);
						// Finishing right after starting the login screen takes settings off the
						// back stack, so Back from the login screen does not return here.
						finish();
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						break;
				}
			}
		};
		initData();
		initView();
		return true;
	}

	private void initData() {
		mAccountManager = AccountManager.get(this);
		mSaveIcon = new SaveIcon(this);
	}

	private void initView() {
	}

	/**
	 * With isLogout true, the personalInfo_exit broadcast is sent first, and the login screen is
	 * opened 100 ms later through mHandler rather than inside the caller.
	 */
	private void goToLoginPage(boolean isLogout){
		if (isLogout){
			Intent intent = new Intent();
			intent.setAction("personalInfo_exit");
			sendBroadcast(intent);
		}
		Message message = new Message();
		message.what = MSG_SWITCH_LOGIN;
		mHandler.sendMessageDelayed(message, 100);
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = null ;
		switch (id){
			case R.id.logout:
				// removeAccount gets no callback or handler, so the removals are not awaited and
				// their results are not checked before the icon data is deleted and the login
				// switch is queued.
				Account[] accounts = mAccountManager.getAccountsByType("com.dream.account");
				if (accounts != null){
					for (int i =0; i<accounts.length;i++){
						mAccountManager.removeAccount(accounts[i], null, null);
					}
				}
				mSaveIcon.deleteDB();
				goToLoginPage(true);
				break;
			case R.id.accountsafe:
				intent = new Intent();
				intent.setClassName("com.dream.personalinfo","com.dream.personalinfo.AccountSafeActivity");
				launchForResult(intent, Activity.RESULT_OK);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.aboutus:
				intent = new Intent();
				intent.setClassName("com.dream.personalinfo","com.dream.personalinfo.AboutActivity");
				launchForResult(intent, Activity.RESULT_OK);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.feedback:
				// Any exception from starting the other package's activity is caught and
				// discarded, leaving this screen open with no transition.
				try{
					intent = new Intent();
					intent.setClassName("com.dream.feedback", "com.dream.feedback.MainActivity");
					launchForResult(intent, Activity.RESULT_OK);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}catch (Exception e){

				}
				break;
			case R.id.activity_back:
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
		}
	}

	/**
	 * 设置状态栏颜色
	 */
	@SuppressLint("InlinedApi")
	private void setBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_background));
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setNavigationBarTintColor(getResources().getColor(R.color.navigation_background));
		}
	}

}
