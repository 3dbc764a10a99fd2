/*
 * Hosts three switchable pages on one screen (login, registration and password reset), sends each
 * form to the PersonalApi singleton and acts on its asynchronous APIListener callbacks. onInit
 * builds the views, loads any stored user, creates a Handler that draws the verification-code
 * countdowns, registers an SMS receiver that fills in received codes, and starts a one-shot
 * location request. A successful login stores the account and a password digest in AccountManager,
 * saves an icon and a database record through SaveIcon, opens the personal-info screen and
 * broadcasts a login action. Registration saves a new record and opens either the info screen or
 * the profile-completion screen. The serial returned by a verification-code request is shared
 * state that the register and reset submissions refuse to run without.
 */
package com.dream.personalinfo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.ReadboyActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dream.deviceid.MyBDLocationListener;
import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.SubjectInfo;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.netapi.rbUser;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.setbarcolor.SystemBarTintManager;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class LoginingActivity extends ReadboyActivity implements View.OnClickListener{
	/**
	 * Tab buttons indexed 0 = login, 1 = register, 2 = forget password; the same index selects the
	 * entry in PAGEID, TOPTITLETEXTIDS, GUIDEBTNLAYOUTIDS and mTopBtn.
	 */
	TextView btn_login_register[] = new TextView[3];
	/**
	 * Message codes posted by the two countdown threads; the Handler uses them to decide which
	 * "get code" button to update.
	 */
	private final int MSG_COUNTDOWN = 0x1000;
	private final int MSG_FORGET_PASSWORD_COUNTDOWN = 0x1001;
	private final String PRINTTAG = "com.dream.personalinfo.LoginingActivity__";
	/**
	 * Page container IDs in tab-index order, so page[i] is the page shown when tab i is selected.
	 */
	private final int PAGEID[] = new int[]{
			R.id.login_page,
			R.id.register_page,
			R.id.forget_password_page
	};
	RelativeLayout page[] = new RelativeLayout[PAGEID.length];
	EditText mLoginUsername;
	EditText mLoginPassword;
	EditText mRegisterUsername;
	EditText mRegisterPassword;
	EditText mRegisterVerificationCode;
	TextView mRegisterGetVerificationCode;
	EditText mForgetPasswordPhoneNumber;
	EditText mForgetPasswordPassword;
	EditText mForgetPasswordVerificationCode;
	TextView mForgetPasswordGetVerificationCode;
	/**
	 * Submit buttons used outside guide mode, one per page in tab-index order; only the selected
	 * page's button is visible.
	 */
	TextView mTopBtn[] = new TextView[3];
	
	TextView mTopTitle;
	
	/**
	 * Seconds left on whichever countdown is running, shared by both countdowns. A background
	 * thread decrements it and resetUserFillInInfo sets it to 0, so a running thread stops after
	 * its next tick.
	 */
	private int mTimeCounter = 0;
	/**
	 * Countdown length in seconds; the button is disabled for this many ticks after a code is
	 * sent.
	 */
	public static final int TIME_COUNTDOWN = 60;
	
	SubjectInfo mSubjectInfo;
	
	private Handler mHandler;
	
	private ProgressDialog mProgressDialog;
	SaveIcon mSaveIcon;
	Bitmap mBitmap;
	
	PersonalApi mPersonalApi;
	UserInfoFromDb mUserInfoFromDb;
	
	Constants mConstants;
	
	AccountManager mAccountManager;
	Account mAccount;
	
	rbUser mUser;
	LocalUserInfo mLocalUserInfo;
	UserInfo mUserInfo;
	
	/**
	 * Access token from the latest login or registration result; login also hands it to
	 * SaveIcon.updateToken.
	 */
	private String mToken;
	/**
	 * Serial returned with the latest verification code. It is sent with the register and reset
	 * requests, and those submissions stop with a toast while it is empty. Switching pages does
	 * not clear it.
	 */
	private String mSerial;
	private boolean isNeedExit = false;
	/**
	 * Set when a login returns a uid different from the stored user's; writeToDB then saves with a
	 * fresh SubjectInfo and the default icon instead of keeping the old subject data.
	 */
	private boolean mIsUserChange;
	
	private final int[] TOPTITLETEXTIDS = {
			R.string.login,
			R.string.register,
			R.string.forget_password
	};
	
	/**
	 * Button layouts shown in guide mode instead of mTopBtn, one per page in tab-index order.
	 */
	private final int[] GUIDEBTNLAYOUTIDS = {
			R.id.login_btn_layout,
			R.id.register_btn_layout,
			R.id.forget_password_btn_layout
	};
	RelativeLayout mGuideBtnLayouts[] = new RelativeLayout[GUIDEBTNLAYOUTIDS.length];
	/**
	 * True when launched with "isfromguide". It hides the back controls, shows skip, opens on the
	 * register page, keeps the app name as the title and changes where registration navigates.
	 */
	private boolean mIsFromGuide = false;
	
	MyBDLocationListener mMyBDLocationListener;
	private LocationClient mLocationClient;
	
	/**
	 * Read from the launch intent and passed on unchanged to the next activity.
	 */
	boolean isForbidAnimation = false; 
	
	/**
	 * Last text typed into any of the three account fields; copied into the account field of
	 * whichever page is selected next, so a number typed on one page carries over.
	 */
	private String mPreNumber = "";
	
	private SmsMessageReceiver mSmsMsgReceiver = null;
	
	/**
	 * For each PDU in an incoming SMS broadcast, builds the message, extracts a code and writes it
	 * into the code field of the page that last requested one (mWhich 1 = register, anything else
	 * = forget password). Bodies that yield an empty code are ignored.
	 */
	private class SmsMessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			System.out.println(PRINTTAG + "SmsMessageReceiver__onReceive__intent = " + intent);
			if(bundle != null){
				// The SMS_RECEIVED broadcast carries its raw PDUs as an Object array under the
				// "pdus" extra, one byte array per PDU.
				Object[] pdus = (Object[]) bundle.get("pdus");
				for(int index = 0 ; index < pdus.length ; index++){
					byte[] pdu = (byte[]) pdus[index];
					SmsMessage message = SmsMessage.createFromPdu(pdu);
					System.out.println(PRINTTAG + "SmsMessageReceiver__onReceive__message = " + message);
					String code = extractVerificationCode(message.getMessageBody());
					if(!TextUtils.isEmpty(code)){
						// mWhich changes only after a successful SMS code request, so it still
						// holds its initial 1 until one succeeds.
						if(mWhich == 1){
							mRegisterVerificationCode.setText(code + "");
						}else{
							mForgetPasswordVerificationCode.setText(code + "");
						}
					}
					System.out.println(PRINTTAG + "SmsMessageReceiver__onReceive__code = " + code);
				}
			}
		}
		
	};
	
	@SuppressLint("HandlerLeak")
	@Override
	protected boolean onInit() {
		// draw behind a light status bar
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		// Drawing the system bar backgrounds only takes effect with the translucent-status flag
		// cleared, so the light status bar uses the window's own background.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_logining);
		
		isNeedExit = getIntent().getBooleanExtra("isNeedExit", false);
		
		initView();
		initData();

		// Created on the UI thread in onInit, so it runs on the main looper and the countdown
		// threads' messages update views there. At zero it re-enables the button and restores its
		// label; otherwise it shows the remaining seconds, e.g. "59s" after the first tick of a 60
		// s countdown.
		mHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case MSG_COUNTDOWN:
					if(mTimeCounter <= 0){
						mRegisterGetVerificationCode.setEnabled(true);
						mRegisterGetVerificationCode.setText(getStringByID(R.string.get_verification_code));
					}else{
						mRegisterGetVerificationCode.setText(mTimeCounter + "s");
					}
					break;
				case MSG_FORGET_PASSWORD_COUNTDOWN:
					if(mTimeCounter <= 0){
						mForgetPasswordGetVerificationCode.setEnabled(true);
						mForgetPasswordGetVerificationCode.setText(getStringByID(R.string.get_verification_code));
					}else{
						mForgetPasswordGetVerificationCode.setText(mTimeCounter + "s");
					}
					break;
				}
			}
			
		};
		
		mSmsMsgReceiver = new SmsMessageReceiver();
		// Registered here for the activity's lifetime and unregistered in onExit.
		registerReceiver(mSmsMsgReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
		
		initLocation();
		
		return true;
	}
	
	/**
	 * Requests one location fix: a scan span of 0 together with the explicit requestLocation asks
	 * for no periodic updates. High-accuracy mode with GPS is used, coordinates are in gcj02, and
	 * the address is included. Results go to MyBDLocationListener; the client is stopped in
	 * onExit.
	 */
	private void initLocation(){
		System.out.println(PRINTTAG + "initLocation");
		mLocationClient = new LocationClient(this);
		mMyBDLocationListener = new MyBDLocationListener();
		mLocationClient.registerLocationListener(mMyBDLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setProdName("com.dream.personalinfo");
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("gcj02");
        option.setScanSpan(0);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();
        mLocationClient.requestLocation();
	}

	private String getStringByID(int id){
		
		return getResources().getString(id);
	}

	/**
	 * Loads the stored user from the database, if any, and converts it through SaveIcon. Otherwise
	 * it falls back to an empty UserInfo, so the login callback can compare uids without a null
	 * check. It also creates the helpers that the network callbacks use.
	 */
	private void initData() {
		if(getIntent() != null){
			isForbidAnimation = getIntent().getBooleanExtra("isforbidanimation", false);
		}
		
		mSaveIcon = new SaveIcon(LoginingActivity.this);
		
		mPersonalApi = PersonalApi.getInstance(this);
		mUserInfoFromDb = new UserInfoFromDb(this);
		
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();
		if(mLocalUserInfo != null){
			mUserInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);
		}
		
		if(mUserInfo == null){
			mUserInfo = new UserInfo();
		}
		
		
		mSubjectInfo = new SubjectInfo();
		mConstants = new Constants(this);
		// Fallback icon written when an avatar download yields a null bitmap.
		mDefaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
		mSubjectPubliShing = new SubjectPubliShing();
		// Placeholder user with empty and zero fields until a login result replaces it.
		mUser = new rbUser("", "", 0, 0, 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		
		mAccountManager = AccountManager.get(this);
	}

	/**
	 * Looks up every view, installs the watchers that keep mPreNumber current, and selects the
	 * first page. The guide-mode flag must be read first because it decides both the visible
	 * controls and the starting page.
	 */
	private void initView(){
		
		// A failure reading the extra is only logged, and mIsFromGuide keeps its default of false.
		try {
			mIsFromGuide = getIntent().getBooleanExtra("isfromguide", false);
		} catch (Exception e) {
			System.out.println(PRINTTAG + "initView__get isfromguide error");
		}
		// Guide mode replaces the back arrow and back text with a skip control, because the back
		// controls would finish the activity.
		if(mIsFromGuide){
			getWindow().addPrivateFlags(536870912);
			
			findViewById(R.id.activity_back).setVisibility(View.GONE);
			findViewById(R.id.back_text).setVisibility(View.GONE);
			findViewById(R.id.skip).setVisibility(View.VISIBLE);
		}
		System.out.println(PRINTTAG + "mIsFromGuide = " + mIsFromGuide);
		btn_login_register[0] = (TextView)findViewById(R.id.btn_login);
		btn_login_register[1] = (TextView)findViewById(R.id.btn_resgister);
		btn_login_register[2] = (TextView)findViewById(R.id.btn_forget_password);
		
		for(int index = 0 ; index < PAGEID.length ; index++){
			page[index] = (RelativeLayout)findViewById(PAGEID[index]);
		}
		
		mTopTitle = (TextView)findViewById(R.id.activity_top_title);
		
		mLoginUsername = (EditText)findViewById(R.id.login_username);
		mLoginPassword = (EditText)findViewById(R.id.login_password);
		// Each account field's watcher records its latest text, so the last field edited wins when
		// the page changes.
		mLoginUsername.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				mPreNumber = mLoginUsername.getText().toString();
				
			}
		});

		mRegisterUsername = (EditText)findViewById(R.id.register_username);
		mRegisterPassword = (EditText)findViewById(R.id.register_password);
		mRegisterVerificationCode = (EditText)findViewById(R.id.register_verification_code);
		mRegisterGetVerificationCode = (TextView)findViewById(R.id.register_get_verification_code);
		mRegisterUsername.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				mPreNumber = mRegisterUsername.getText().toString();
				
			}
		});
		
		mForgetPasswordPhoneNumber = (EditText)findViewById(R.id.forget_password_phone_number);
		mForgetPasswordPassword= (EditText)findViewById(R.id.forget_password_password);
		mForgetPasswordVerificationCode = (EditText)findViewById(R.id.forget_password_verification_code);
		mForgetPasswordGetVerificationCode = (TextView) findViewById(R.id.forget_password_get_verification_code);
		mForgetPasswordPhoneNumber.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				mPreNumber = mForgetPasswordPhoneNumber.getText().toString();
				
			}
		});
		
		mTopBtn[0] = (TextView)findViewById(R.id.login_login);
		mTopBtn[1] = (TextView)findViewById(R.id.register_register);
		mTopBtn[2] = (TextView)findViewById(R.id.forget_password_ok);
		
		for(int index = 0 ; index < GUIDEBTNLAYOUTIDS.length ; ++index){
			mGuideBtnLayouts[index] = (RelativeLayout)findViewById(GUIDEBTNLAYOUTIDS[index]);
		}
		
		// Guide mode starts on registration (index 1); otherwise the login page (index 0) is
		// shown. No tab is selected yet at this point, so the early return in
		// setLoginRegisterBtnSelected does not trigger.
		if(mIsFromGuide){
			setLoginRegisterBtnSelected(1);
		}else{
			setLoginRegisterBtnSelected(0);
		}
		
	}
	
	/*=========登陆注册时加载框=========*/
	private void createProgressDialogTitle(String title){
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setTitle(title);
		// 设置是否可以按退格键关闭对话框
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		// 让ProgressDialog显示
		mProgressDialog.show();
	}
	
	/*===========关闭加载框===========*/
	private void dismissProgressDialog(){
		// Dismisses only while the activity is still valid, then drops the reference so the next
		// call builds a fresh dialog.
		if(mProgressDialog != null && ConfigureUtil.isActivityValid(this)){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/*
	 * 0.登陆
	 * 1.注册
	 * 2.忘记密码
	 */
	private void setLoginRegisterBtnSelected(int selectedID){
		
		// Re-selecting the current tab returns here, so its typed values and any running countdown
		// are kept.
		if(btn_login_register[selectedID].isSelected()){
			return;
		}
		System.out.println(PRINTTAG + "setLoginRegisterBtnSelected__selectedID = " + selectedID);
		// Clears passwords and codes and zeroes mTimeCounter, which ends any countdown running on
		// the page being left.
		resetUserFillInInfo();
		
		for(int index = 0 ; index < btn_login_register.length ; index++){
			boolean isSelected = index == selectedID;
			btn_login_register[index].setSelected(isSelected);
		}
		for(int index = 0 ; index < PAGEID.length ; index++){
			int visibility = View.GONE;
			boolean isSelected = index == selectedID;
			if(isSelected){
				visibility = View.VISIBLE;
				
			}
			page[index].setVisibility(visibility);
		}
		
		if(mIsFromGuide){
			mTopTitle.setText(R.string.app_name);
		}else{
			mTopTitle.setText(TOPTITLETEXTIDS[selectedID]);
		}
		
		for(int index = 0 ; index < btn_login_register.length ; ++index){
			// The selected tab is disabled, so tapping it again produces no click.
			btn_login_register[index].setEnabled(index != selectedID);
			if(mIsFromGuide){
				mGuideBtnLayouts[index].setVisibility(index == selectedID ? View.VISIBLE : View.GONE);
			}else{
				mTopBtn[index].setVisibility((index == selectedID) ? View.VISIBLE : View.GONE);
			}
		}
		// Carries mPreNumber into the new page's account field and focuses it. For example, typing
		// a number on login and tapping Register fills the register username with it; that setText
		// fires the register watcher, which writes the same value back into mPreNumber.
		if(selectedID == 0){
			mLoginUsername.setText(mPreNumber);
			mLoginUsername.requestFocus();
			ConfigureUtil.setEditTextCursorLocation(mLoginUsername);
		}else if(selectedID == 1){
			mRegisterUsername.setText(mPreNumber);
			mRegisterUsername.requestFocus();
			ConfigureUtil.setEditTextCursorLocation(mRegisterUsername);
		}else{
			
			mForgetPasswordPhoneNumber.setText(mPreNumber);
			mForgetPasswordPhoneNumber.requestFocus();
			ConfigureUtil.setEditTextCursorLocation(mForgetPasswordPhoneNumber);
		}
	}
	
	/**
	 * Called from the countdown threads; posting through mHandler moves the view update onto the
	 * UI thread.
	 */
	private void sendMessage(int what){
		Message message = new Message();
		message.what = what;
		mHandler.sendMessage(message);
	}
	
	Bitmap mDefaultBitmap;
	/**
	 * Fallback after an avatar download fails: closes the dialog, writes the default icon to the
	 * icon path and still completes the login flow.
	 */
	private void downImageFail(){
		dismissProgressDialog();
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
		try {
			mSaveIcon.writeBitMapData(Constants.ICONPATH + ".jpg", mBitmap);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		saveInfoAndTurnActivity();
	}
	
	/**
	 * A changed user is saved with a new SubjectInfo and the default icon, so nothing from the
	 * previous user's subject data or icon is kept; the same user is saved with null for both.
	 */
	private void writeToDB(){
		if(mIsUserChange){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
			mSaveIcon.saveToDBByte(mUserInfo, mSubjectInfo, bitmap);
		}else{
			mSaveIcon.saveToDBByte(mUserInfo, null, null);
		}
		
	}
	
	SubjectPubliShing mSubjectPubliShing;
	/**
	 * Writes the record before launching PersonalInfoActivity so that screen can read it, then
	 * finishes this activity and broadcasts "personalInfo_login".
	 */
	private void saveInfoAndTurnActivity(){
		writeToDB();
		Intent intent = new Intent();
		intent.putExtra("isforbidanimation", isForbidAnimation);
		intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.PersonalInfoActivity");
		intent.putExtra("isfromguide", mIsFromGuide);
		launchForResult(intent, Activity.RESULT_OK);
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		finish();
		sendBroadcast();
	}
	
	/**
	 * A newly registered user is saved with an empty SubjectInfo and the default icon. Guide mode
	 * continues to OptimizeUserInfoActivity; otherwise PersonalInfoActivity opens with
	 * "isfromregister". No login broadcast is sent on this path.
	 */
	private void saveRegisterInfoAndTurnActivity(UserInfo userInfo){
		SubjectInfo subjectInfo = new SubjectInfo();
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
		mSaveIcon.saveToDBByte(userInfo, subjectInfo, mBitmap);
		Intent intent = new Intent();
		intent.putExtra("isforbidanimation", isForbidAnimation);
		if(mIsFromGuide){
			intent.putExtra("isfromguide", true);
			intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.OptimizeUserInfoActivity");
		}else{
			intent.putExtra("isfromregister", true);
			intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.PersonalInfoActivity");
		}
		launchForResult(intent, Activity.RESULT_OK);
		
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		
		finish();
		
	}
	
	private void sendBroadcast(){
		Intent intent = new Intent();
		intent.setAction("personalInfo_login");
		sendBroadcast(intent);
	}
	
	/*
	 * 登陆
	 */
	private void login(final String user_name , final String user_password){
		
		createProgressDialogTitle(getStringByID(R.string.waitting_login));
		APIListener apiListener = new APIListener() {
			
			@Override
			public void onTokenInValide() {
				
			}
			
			@Override
			public void onResult(Object result) {
				mUser = new rbUser((JSONObject)result);
				System.out.println("onResult___result = " + result.toString());
				mSaveIcon.updateToken(mToken);
				if(TextUtils.isEmpty(mUser.mAvatar)){
					
					mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.default_icon);
					try {
						mSaveIcon.writeBitMapData(Constants.ICONPATH + ".jpg", mBitmap);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					saveInfoAndTurnActivity();
					dismissProgressDialog();
					return;
				}
				
				mPersonalApi.downLoadImage(mUser.mAvatar, new APIListener() {
					
					@Override
					public void onTokenInValide() {
						
					}
					
					@Override
					public void onResult(Object result) {
						mBitmap = (Bitmap) result;
						dismissProgressDialog();
						Log.e("landing", "mBitmap = "+mBitmap);
						try {
							if (mBitmap != null) {
								mSaveIcon.writeBitMapData(Constants.ICONPATH + ".jpg",
										mBitmap);
							} else {
								mSaveIcon.writeBitMapData(Constants.ICONPATH + ".jpg",
										mDefaultBitmap);
							}

							saveInfoAndTurnActivity();
						} catch (IOException e1) {
							e1.printStackTrace();
							downImageFail();
						}
						
					}
					
					@Override
					public void onError(Object e) {
						
						downImageFail();
						
					}
				});
				
			}
			
			@Override
			public void onError(Object e) {
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(LoginingActivity.this, mConstants.GETINFOFAIL);
			}
		};
		// On success it reads the account fields (with defaults where given) and fills mUserInfo,
		// storing the MD5 digest of the password rather than the password. It registers the
		// account with AccountManager, removes other accounts of the same type and moves on to the
		// personal-info screen. Errors close the dialog and show the server message.
		APIListener listener = new APIListener() {
			
			@Override
			public void onTokenInValide() {
				dismissProgressDialog();	
			}
			
			@Override
			public void onResult(Object result) {
				JSONObject jb = (JSONObject)result;
				int uid = jb.optInt("uid", 0);
				String userName = jb.optString("username","");
				String mobile = jb.optString("mobile","");
				String email = jb.optString("email","");
				mToken = jb.optString("access_token");
				int valueTime = jb.optInt("access_expire");
				String avatar = jb.optString("avatar","");
					
				// Example: the stored uid is 100 and the server returns 200, so a fresh UserInfo
				// is used and mIsUserChange is set, and none of the previous user's fields carry
				// over. A matching uid keeps the loaded object and overwrites its fields.
				if(mUserInfo.getUid() != uid){
					mUserInfo = new UserInfo();
					mIsUserChange = true;
				}
				
				mUserInfo.setUid(uid);
				mUserInfo.setAccount(userName);
				mUserInfo.setPhoneNumber(mobile);
				mUserInfo.token = mToken;
				mUserInfo.password = ConfigureUtil._getMd5(user_password);
				mUserInfo.email = email;
				mUserInfo.setExpire(valueTime);
				mUserInfo.setAvatar(avatar);
				
				mAccount = new Account(user_name, "com.dream.account");
				
				//设置用户信息
				String passwordDigest = ConfigureUtil._getMd5(user_password);
				// addAccountExplicitly does nothing when the account already exists, so the
				// following setPassword, setAuthToken and setUserData calls are what refresh an
				// existing account's digest, token and expiry.
				mAccountManager.addAccountExplicitly(mAccount, passwordDigest, null);
				mAccountManager.setPassword(mAccount, passwordDigest);
				mAccountManager.setAuthToken(mAccount, "Full access", mToken);
				mAccountManager.setUserData(mAccount, "token_value_time", valueTime + "");
				mAccountManager.setUserData(mAccount, "tokenValue", mToken);				
				
				// Removes every other account of this type, so only the account just logged in
				// remains.
				Account[] accounts = mAccountManager.getAccountsByType("com.dream.account");
				for(int index = 0 ; index < accounts.length ; index ++){
					if(!accounts[index].name.equals(user_name)){
						mAccountManager.removeAccount(accounts[index], null, null);
					}
				}
				
				// Navigates before closing the dialog; dismissProgressDialog skips the dismiss if
				// the activity is no longer valid.
				saveInfoAndTurnActivity();
				dismissProgressDialog();
				
				System.out.println(PRINTTAG + "login__uid = " + uid + "__valueTime = "+ valueTime);
			}
			
			@Override
			public void onError(Object e) {
				dismissProgressDialog();

				ToastShowMessage.showToastMessage(LoginingActivity.this, e.toString());
			}
		};
		mPersonalApi.userLoginEncrypted(user_name, user_password, null, 0, listener);
		
	}
	/**
	 * Starts the 60 s countdown on the register "get code" button. The thread decrements
	 * mTimeCounter once per second and posts MSG_COUNTDOWN. It stops when the counter reaches 0,
	 * when the register page is hidden, or when interrupted; after 60 ticks the Handler sees 0 and
	 * re-enables the button.
	 */
	private void sendCountdownMessage(){
		mTimeCounter = TIME_COUNTDOWN;
		mRegisterGetVerificationCode.setEnabled(false);
		mRegisterGetVerificationCode.setText(mTimeCounter + "s");
		new Thread(){

			@Override
			public void run() {
				while(true){
					try {
						Thread.sleep(1000);
						--mTimeCounter;
						sendMessage(MSG_COUNTDOWN);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					if(mTimeCounter <= 0){
						break;
					}
					// Leaving the register page ends the thread; resetUserFillInInfo has already
					// restored that button's label.
					if(page[1].getVisibility() == View.GONE){
						break;
					}
				}
				
			}
			
		}.start();
	}
	
	/**
	 * Same countdown as sendCountdownMessage, but for the forget-password button and
	 * MSG_FORGET_PASSWORD_COUNTDOWN. The thread stops once page[2] is hidden.
	 */
	private void sendForgetPasswordCountdownMessage(){
		mTimeCounter = TIME_COUNTDOWN;
		mForgetPasswordGetVerificationCode.setEnabled(false);
		mForgetPasswordGetVerificationCode.setText(mTimeCounter + "s");
		new Thread(){
			
			@Override
			public void run() {
				while(true){
					try {
						Thread.sleep(1000);
						--mTimeCounter;
						sendMessage(MSG_FORGET_PASSWORD_COUNTDOWN);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					if(mTimeCounter <= 0){
						break;
					}
					if(page[2].getVisibility() == View.GONE){
						break;
					}
				}
				
			}
			
		}.start();
	}
	
	/**
	 * Page that last received a code by SMS (1 = register, 2 = forget password); the SMS receiver
	 * uses it to choose which field to fill.
	 */
	int mWhich = 1;
	/*
	 * 1.注册
	 * 2.忘记密码
	 */
	private void getVerificationCode(String phoneNumber , final int which){
		APIListener listener = new APIListener() {
			
			@Override
			public void onTokenInValide() {
				dismissProgressDialog();
				
			}
			
			@Override
			public void onResult(Object result) {
				System.out.println(PRINTTAG + "getVerificationCode__onResult__result = " + result);
				JSONObject object = (JSONObject)result;
				mSerial = object.optString("serial");
				mWhich = which;
				if(which == 1){
					sendCountdownMessage();
				}else{
					sendForgetPasswordCountdownMessage();
				}
				dismissProgressDialog();
			}
			
			@Override
			public void onError(Object e) {
				System.out.println(PRINTTAG + "getVerificationCode__onError__e = " + e.toString());
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(LoginingActivity.this, e.toString());
			}
		};
		mPersonalApi.getVerificationCode(phoneNumber, which, listener);
	}
	
	/**
	 * Requests a code by email; the forget page passes which 0. On success it keeps the serial,
	 * starts the forget-password countdown when which is 0 and opens a dialog offering to open the
	 * mailbox for that address.
	 */
	private void getVerificationCodeByEmail(final String userName , final int which){
		System.out.println("getVerificationCodeByEmail__userName = " + userName);
		mPersonalApi.getVerificationCodeByEmail(userName, which, new APIListener() {
			
			@Override
			public void onTokenInValide() {
				dismissProgressDialog();
			}
			
			@Override
			public void onResult(Object result) {
				System.out.println("getVerificationCodeByEmail__result = " + result.toString());
				
				mSerial = ((JSONObject)result).optString("serial");
				dismissProgressDialog();
				if(which == 0){
					sendForgetPasswordCountdownMessage();
				}
				createLandEmailDialog(userName);
			}
			
			@Override
			public void onError(Object e) {
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(LoginingActivity.this, e.toString());
				
			}
		});
	}
	 
	/*
	 * 注册
	 */
	private void registerByMobile(final String username , final String password , String verificationCode){
		createProgressDialogTitle(getStringByID(R.string.waitting_register));
		APIListener listener = new APIListener() {
			
			@Override
			public void onTokenInValide() {
				dismissProgressDialog();
			}
			
			@Override
			public void onResult(Object result) {
				

				try {
					JSONObject jb = (JSONObject) result;
					int uid = jb.optInt("uid", 0);
					String userName = jb.optString("username", "");
					String mobile = jb.optString("mobile", "");
					mToken = jb.optString("access_token");
					int valueTime = jb.optInt("access_expire");
					UserInfo userInfo = new UserInfo();
					userInfo.setUid(uid);
					userInfo.setAccount(userName);
					userInfo.setPhoneNumber(mobile);
					userInfo.token = mToken;
					userInfo.setExpire(valueTime);
					userInfo.password = ConfigureUtil._getMd5(password);

					saveRegisterInfoAndTurnActivity(userInfo);
				} catch (Exception e) {

				}
				dismissProgressDialog();
				
				
				ToastShowMessage.showToastMessage(LoginingActivity.this, getStringByID(R.string.register_success));
				
			}
			
			@Override
			public void onError(Object e) {
				ToastShowMessage.showToastMessage(LoginingActivity.this, e.toString());
				dismissProgressDialog();
			}
		};
		mPersonalApi.userRegisterByMobile(username, password, verificationCode, mSerial, listener);
	}
	
	/*
	 * resetPassword
	 */
	private void resetPassword(final String username , String serial , String verify , final String newpass){
		createProgressDialogTitle(getStringByID(R.string.waitting_resset_password));
		APIListener listener = new APIListener() {
			
			@Override
			public void onTokenInValide() {
				dismissProgressDialog();
			}
			
			@Override
			public void onResult(Object result) {
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(LoginingActivity.this, getStringByID(R.string.reset_password_success));
				login(username, newpass);
			}
			
			@Override
			public void onError(Object e) {
				ToastShowMessage.showToastMessage(LoginingActivity.this, e.toString());
				dismissProgressDialog();
				
			}
		};
		mPersonalApi.resetPasswordByMobile(username, serial, verify, newpass, listener);
	}
	
	/**
	 * Email counterpart of resetPassword: the same flow, sent to the email reset endpoint.
	 */
	private void resetPasswordByEmail(final String username , String serial , String verify , final String newpass){
		createProgressDialogTitle(getStringByID(R.string.waitting_resset_password));
		APIListener listener = new APIListener() {
			
			@Override
			public void onTokenInValide() {
				dismissProgressDialog();
			}
			
			@Override
			public void onResult(Object result) {
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(LoginingActivity.this, getStringByID(R.string.reset_password_success));
				login(username, newpass);
			}
			
			@Override
			public void onError(Object e) {
				ToastShowMessage.showToastMessage(LoginingActivity.this, e.toString());
				dismissProgressDialog();
				
			}
		};
		mPersonalApi.resetPasswordByEmail(username, serial, verify, newpass, listener);
	}
	
	/**
	 * Clears every password and code field and restores both "get code" buttons. The account
	 * fields are left as they are, so the typed number survives a page switch.
	 */
	private void resetUserFillInInfo(){
		mTimeCounter = 0;
		
		mLoginPassword.setText("");
		/*
		 * 注册
		 */
		mRegisterPassword.setText("");
		mRegisterVerificationCode.setText("");
		mRegisterGetVerificationCode.setText(getStringByID(R.string.get_verification_code));
		mRegisterGetVerificationCode.setEnabled(true);
		
		/*
		 * 忘记密码
		 */
		mForgetPasswordPassword.setText("");
		
		mForgetPasswordVerificationCode.setText("");
		mForgetPasswordGetVerificationCode.setText(getStringByID(R.string.get_verification_code));
		mForgetPasswordGetVerificationCode.setEnabled(true);
	}

	/**
	 * Each submit action checks the network first, then validates the fields in a fixed order and
	 * shows a toast for the first failure before returning. Two view IDs per action share the same
	 * handling. The "get code" actions also show the progress dialog before the request.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch(id){
		case R.id.activity_back:
			finish();
			break;
		case R.id.login_login:
		case R.id.login_login1:
			// In guide mode, when offline, ConfigureUtil.setNetwork is also called after the
			// toast.
			if (!ConfigureUtil.checkNetworkConnection(this,
					mConstants.WIFITIPS1)) {
				ToastShowMessage.showToastMessage(this, mConstants.WIFITIPS1);
				if (mIsFromGuide) {
					ConfigureUtil.setNetwork(this);
				}
				return;
			}

			String user_name = mLoginUsername.getText().toString();
			if (!ConfigureUtil.isLegalPhoneNumber(user_name)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.input_correct_phonenumber));
				return;
			}
			String user_password = mLoginPassword.getText().toString();
			if (!ConfigureUtil.isLegalPassword(user_password)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.illegal_password));
				return;
			}
			ConfigureUtil.hideSoftInput(this);
			login(user_name, user_password);
			break;
		case R.id.register_register:
		case R.id.register_register1:
			if (!ConfigureUtil.checkNetworkConnection(this,
					mConstants.WIFITIPS1)) {
				ToastShowMessage.showToastMessage(this, mConstants.WIFITIPS1);
				if (mIsFromGuide) {
					ConfigureUtil.setNetwork(this);
				}
				return;
			}
			String username = mRegisterUsername.getText().toString();
			if (!ConfigureUtil.isLegalPhoneNumber(username)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.input_correct_phonenumber));
				return;
			}
			String password = mRegisterPassword.getText().toString();
			if (!ConfigureUtil.isLegalPassword(password)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.illegal_password));
				return;
			}
			// Registration needs the serial from a prior successful code request; without it the
			// user is told to get a code first.
			if (TextUtils.isEmpty(mSerial)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.get_verification_code_first));
				return;
			}
			String verificationCode = mRegisterVerificationCode.getText()
					.toString();
			if (!ConfigureUtil.isLegalVerificationCode(verificationCode)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.illegal_verification_code));
				return;
			}
			ConfigureUtil.hideSoftInput(this);
			registerByMobile(username, password, verificationCode);
			break;
		case R.id.forget_password_ok:
		case R.id.forget_password_ok1:
			if (!ConfigureUtil.checkNetworkConnection(this,
					mConstants.WIFITIPS1)) {
				ToastShowMessage.showToastMessage(this, mConstants.WIFITIPS1);
				if (mIsFromGuide) {
					ConfigureUtil.setNetwork(this);
				}
				return;
			}
			String username1 = mForgetPasswordPhoneNumber.getText().toString();
			if (!ConfigureUtil.isLegalPhoneNumber(username1)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.input_correct_phonenumber));
				return;
			}
			String password1 = mForgetPasswordPassword.getText().toString();
			if (!ConfigureUtil.isLegalPassword(password1)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.illegal_password));
				return;
			}
			if (TextUtils.isEmpty(mSerial)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.get_verification_code_first));
				return;
			}
			String verificationCode1 = mForgetPasswordVerificationCode.getText()
					.toString();
			if (!ConfigureUtil.isLegalVerificationCode(verificationCode1)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.illegal_verification_code));
				return;
			}
			ConfigureUtil.hideSoftInput(this);
			// 判断是否是邮箱，然后设置是什么通知，是mobile还是email
			if (username1.contains("@")) {
				resetPasswordByEmail(username1, mSerial, verificationCode1,
						password1);
			} else {
				resetPassword(username1, mSerial, verificationCode1, password1);
			}

			break;
		case R.id.btn_login:
			setLoginRegisterBtnSelected(0);
			break;
		case R.id.btn_resgister:
			setLoginRegisterBtnSelected(1);
			break;
		case R.id.btn_forget_password:
			setLoginRegisterBtnSelected(2);
			break;
		case R.id.register_get_verification_code:
			if (!ConfigureUtil.checkNetworkConnection(this,
					mConstants.WIFITIPS1)) {
				ToastShowMessage.showToastMessage(this, mConstants.WIFITIPS1);
				if (mIsFromGuide) {
					ConfigureUtil.setNetwork(this);
				}
				return;
			}
			String phoneNumber = mRegisterUsername.getText().toString();
			if (!ConfigureUtil.isLegalPhoneNumber(phoneNumber)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.input_correct_phonenumber));
				return;
			}
			createProgressDialogTitle(getStringByID(R.string.waitting_verification));
			getVerificationCode(phoneNumber, 1);
			break;
		case R.id.forget_password_get_verification_code:
			if (!ConfigureUtil.checkNetworkConnection(this,
					mConstants.WIFITIPS1)) {
				ToastShowMessage.showToastMessage(this, mConstants.WIFITIPS1);
				if (mIsFromGuide) {
					ConfigureUtil.setNetwork(this);
				}
				return;
			}

			String phoneNumber1 = mForgetPasswordPhoneNumber.getText()
					.toString();
			// Only emptiness is checked here, unlike the other fields, so an email address can
			// pass. An "@" selects the email request with which 0; anything else gets an SMS code
			// with which 2.
			if (TextUtils.isEmpty(phoneNumber1)) {
				ToastShowMessage.showToastMessage(this,
						getStringByID(R.string.username_cannot_be_empty));
				return;
			}
			createProgressDialogTitle(getStringByID(R.string.waitting_verification));

			if (phoneNumber1.contains("@")) {
				getVerificationCodeByEmail(phoneNumber1, 0);
				System.out.println("是邮箱");
			} else {
				getVerificationCode(phoneNumber1, 2);
				System.out.println("不是邮箱");
			}
			break;
		// Skip sends the guide-finish action with the registration-finished flag set to false. A
		// failed launch is only logged, and the activity finishes either way.
		case R.id.skip:
			try {
				Intent intent = new Intent();
				intent.setAction("com.dream.service.guide.activity.PAPERWORK_FINISH");
				intent.putExtra("com.readboy.dreamservice.ACCOUNT_REG_FINISH", false);
				launchForResult(intent, Activity.RESULT_OK);
			} catch (Exception e) {
				System.out.println("info finish Exception e = " + e);
			}
			finish();
			overridePendingTransition(R.anim.right_in, R.anim.left_out);


			break;
		}
	}
	
	@SuppressLint("InflateParams")
	private TextView mEmail;
	private AlertDialog mAlertDialog;
	/**
	 * Builds the dialog once and reuses it, and shows it only when it is not already visible. The
	 * address is refreshed on each call; the positive button opens the mailbox for whatever
	 * address the dialog shows.
	 */
	private void createLandEmailDialog(final String userName){
		if(null == mAlertDialog || !mAlertDialog.isShowing()){
			if(null == mAlertDialog){
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.land_email_view, null);
				mEmail = (TextView) view.findViewById(R.id.email);
				mAlertDialog = new  AlertDialog.Builder(this).setView(view).setPositiveButton(R.string.land_email, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						landEmail(mEmail.getText().toString());
					}
				}).setCancelable(true).create();
				mAlertDialog.setCanceledOnTouchOutside(false);
			}
			if(null != mEmail){
				mEmail.setText(userName);
			}
			mAlertDialog.show();
		}
	}
	
	/**
	 * Opens the web mailbox URL that ConfigureUtil.getEmailUrl gives for the address; when that is
	 * null it falls back to Constants.baiduUri.
	 */
	private void landEmail(String userName){
		String uriStr = ConfigureUtil.getEmailUrl(userName);
		Uri uri = null;
		if(null != uriStr){
			uri = Uri.parse(uriStr);
		}else{
			uri = Uri.parse(Constants.baiduUri);
		}
		Intent intent = new Intent( Intent.ACTION_VIEW, uri);  
		launchForResult(intent, Activity.RESULT_OK);
	}
	
	@SuppressLint("InlinedApi")
	private void setBarColor(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){

			Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS ,WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION ,WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // set a custom tint color for the status bar
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_background));
            // enable navigation bar tint
            tintManager.setNavigationBarTintEnabled(true);
            // set a custom navigation bar color
            tintManager.setNavigationBarTintColor(getResources().getColor(R.color.navigation_background));
		}
	}
	
	/**
	 * Handles only message bodies that contain the "CLASSONE" marker and returns the first run of
	 * digits found. For example, a body "CLASSONE code 482913" yields "482913". Other bodies, or
	 * bodies with no digits, give "", and the SMS receiver ignores that.
	 */
	private String extractVerificationCode(String msgBody){
		String code = "";
		if(msgBody.contains("CLASSONE")){
			String regEx="(\\d+)";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(msgBody);
			if(m.find()){
				try {
					code = m.group(0);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
		
		return code;
	}

	@Override
	public void onExit() {
		if(null != mLocationClient){
			mLocationClient.stop();
			mLocationClient = null;
		}
		if(null != mSmsMsgReceiver){
			unregisterReceiver(mSmsMsgReceiver);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		ConfigureUtil.hideSoftInput(this);
	}
	
}
