/*
 * Shows whether the user has bound an email and a phone number, and opens BindingActivity to bind
 * or change either one or to set a password. onInit loads the user record from UserInfoFromDb, and
 * onClick reads it to choose the "type" extra: 0 first phone bind, 1 phone rebind, 2 password, 3
 * bind email, 4 change email. When a binding screen returns RESULT_OK, onActivityResult reloads
 * the record and updates the matching text.
 */
package com.dream.personalinfo;

import android.annotation.SuppressLint;
import android.app.ReadboyActivity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;

/**
 * mPhone and mPhoneNumber are both looked up from the same view id, which this suppression covers.
 */
@SuppressLint("CutPasteId")
public class AccountSafeActivity extends ReadboyActivity implements View.OnClickListener{
	
	TextView mEmail;
	TextView mPhone;
	TextView mPhoneNumber;

	UserInfoFromDb mUserInfoFromDb;
	LocalUserInfo mLocalUserInfo;
	/**
	 * Request codes that onActivityResult uses to tell the phone result from the email result.
	 */
	public final static int REQUEST_BINDING = 0x1000;
	public final static int REQUEST_BINDING_EMAIL = 0x1001;

	protected boolean onInit() {
		// Lets the layout extend under the status bar with dark status icons, and lets the window
		// draw an opaque bar background in place of a translucent one.
		getWindow().getDecorView()
		.setSystemUiVisibility(
                      View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.activity_accountsafe);
		// Must run before the email and phone fields are read below, because it fills
		// mLocalUserInfo.
		initData();
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.accountsafe);
		
		//email
		mEmail = (TextView) findViewById(R.id.email);
		if (TextUtils.isEmpty(mLocalUserInfo.mEmail)) {
			mEmail.setText(R.string.not_binding);
		} else {
			mEmail.setText(mLocalUserInfo.mEmail);
		}
		
		//phone
		mPhone = (TextView) findViewById(R.id.phone);
		if (TextUtils.isEmpty(mLocalUserInfo.mobile)) {
			mPhone.setText(R.string.not_binding);
		} else {
			mPhone.setText(mLocalUserInfo.mobile);
		}

		
		// Refers to the same view as mPhone, so a number set through it replaces the phone text
		// shown above.
		mPhoneNumber = (TextView)findViewById(R.id.phone);
		return true;
	}
	
	private void initData(){
		mUserInfoFromDb = new UserInfoFromDb(this);
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolback:
			finish();
			break;
		case R.id.email_layout:
			{
				Intent intent = new Intent();
				intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.BindingActivity");
				// Same empty-or-null test as onInit, so the button choice matches what the screen
				// shows.
				if (TextUtils.isEmpty(mLocalUserInfo.mEmail)) { // 绑定邮箱
					intent.putExtra("type", 3);
				} else { // 更改邮箱
					intent.putExtra("type", 4);
				}
				launchForResult(intent, REQUEST_BINDING_EMAIL);	
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		case R.id.phone_layout:
			{
				Intent intent = new Intent();
				intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.BindingActivity");
				if ((mLocalUserInfo.mobile != null) && (mLocalUserInfo.mobile.length() > 0)) { // 手机号存在，重新绑定
					intent.putExtra("type", 1);
				} else { // 手机号不存在，第一次绑定
					intent.putExtra("type", 0);
				}
				launchForResult(intent, REQUEST_BINDING);	
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		case R.id.password_layout:
			{
				Intent intent = new Intent();
				intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.BindingActivity");
				intent.putExtra("type", 2);
				// The password screen uses a request code that matches neither case in
				// onActivityResult, so nothing on this screen is updated when it returns.
				launchForResult(intent, -1);	
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_BINDING:
			{
				String number = data.getStringExtra("phonenumber");
				// A missing or empty number keeps the current text. Reloading from the database
				// means the next phone click sends type 1 once a number is bound.
				mLocalUserInfo = mUserInfoFromDb.getUserInfo();
				if(number != null && number.length() > 0){
					mPhoneNumber.setText(number);
				}
			}
			break;
			case REQUEST_BINDING_EMAIL:
				// Reads the email back from the database instead of the returned Intent; an empty
				// result leaves the shown text as it was.
				mLocalUserInfo = mUserInfoFromDb.getUserInfo();
				if (!TextUtils.isEmpty(mLocalUserInfo.mEmail)) {
					mEmail.setText(mLocalUserInfo.mEmail);
				}
				break;
			default:
				break;
			}
		}
	}

}
