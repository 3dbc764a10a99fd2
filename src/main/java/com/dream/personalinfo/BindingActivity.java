/*
 * Drives one screen that binds or rebinds a phone number or email to the signed-in account, or
 * changes its password, with the mode taken from the "type" intent extra. onInit loads the local
 * user record, picks a layout for the mode, wires its fields, and registers an SMS listener that
 * fills the verification-code box. A confirm tap needs a "serial" first: it is set when a
 * verification code is requested, and it is sent back with the code the user types. On success
 * each flow updates the cached user record, saves it, sends the "personalInfo_modify" broadcast
 * and finishes with a result for the caller.
 */
package com.dream.personalinfo;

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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.setbarcolor.SystemBarTintManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class BindingActivity extends ReadboyActivity implements View.OnClickListener {

	/**
	 * Prefix put on every System.out line from this screen so its log output can be filtered.
	 */
	private final String PRINTTAG = "com.dream.personalinfo.BindingActivity__";

	/**
	 * Message code used by the countdown thread to ask mHandler to redraw the resend button.
	 */
	private final int MSG_COUNTDOWN = 0x1100;
	/**
	 * Stays RESULT_CANCELED unless a bind or rebind call succeeds; the password change never sets
	 * it, so finish() reports cancel in that case.
	 */
	private int mResultCode = Activity.RESULT_CANCELED;

	EditText mPassword;
	EditText mNewPassword;
	EditText mOldPassword;
	EditText mBingdingNumber;
	EditText mBingdingEmail;
	EditText mBindingVerificationCode;
	TextView mBindingGetVerificationCode;
	Handler mHandler;
	Constants mConstants;

	/**
	 * Serial returned by a verification-code request; the confirm handlers refuse to proceed while
	 * it is null or empty, and it is passed back with the typed code.
	 */
	private String mSerial = null;
	/**
	 * Seconds left before the code can be requested again; the countdown thread decrements it and
	 * mHandler reads it on the UI thread.
	 */
	private int mTimeCounter = 0;
	/**
	 * Screen mode from the "type" extra: 0 bind phone, 1 change phone, 2 change password, 3 bind
	 * email, 4 change email, judging by the layout each value loads.
	 */
	private int mType = 0;

	/**
	 * Launching intent, reused as the result intent in finish().
	 */
	private Intent mIntent;
	private SmsMessageReceiver mSmsMsgReceiver = null;
	private AlertDialog mAlertDialog;
	private TextView mEmail;
	PersonalApi mPersonalApi;
	ProgressDialog mProgressDialog;

	LocalUserInfo mLocalUserInfo;
	UserInfoFromDb mUserInfoFromDb;
	SaveIcon mSaveIcon;
	UserInfo mUserInfo;

	Pattern pattern = Pattern
			.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");

	/**
	 * Sets up the screen before it is shown and returns true to let the base activity go on.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected boolean onInit() {

		// Draws the content under a light status bar, with the app painting the bar background
		// instead of using a translucent status bar.
		this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		initData();
		// Read after initData, and it decides the layout; a value outside 0 to 4 sets no layout,
		// so no field is found.
		mType = getIntent().getIntExtra("type", 0);

		if (mType == 0) {
			setContentView(R.layout.activity_binding);
		} else if (mType == 1) {
			setContentView(R.layout.activity_binding_change);
			mPassword = (EditText) findViewById(R.id.password);
		} else if (mType == 2) {
			setContentView(R.layout.activity_modify_password);
		} else if (mType == 3) {
			setContentView(R.layout.activity_binding_emai);
		} else if (mType == 4) {
			setContentView(R.layout.activity_binding_email_change);
			mPassword = (EditText) findViewById(R.id.password);
		}
		// Must run after setContentView, because it looks up views in the layout just loaded.
		initBindingView();
		// Runs on the UI thread and turns each countdown tick into button text, since the
		// countdown thread may not touch views.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_COUNTDOWN:
					// At zero or below, the button is enabled again with its normal label;
					// otherwise it shows the seconds left, for example "42s".
					if (mTimeCounter <= 0) {
						mBindingGetVerificationCode.setEnabled(true);
						mBindingGetVerificationCode.setText(ConfigureUtil.getStringByID(BindingActivity.this,
								R.string.get_verification_code));
					} else {
						mBindingGetVerificationCode.setText(mTimeCounter + "s");
					}
					break;
				}
			}
		};
		// 短信监听
		mSmsMsgReceiver = new SmsMessageReceiver();
		// Listens for incoming SMS so a code in a text can fill the code field; onExit unregisters
		// this receiver.
		registerReceiver(mSmsMsgReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));

		System.out.println(PRINTTAG + "onCreate__mSmsMsgReceiver__registerReceiver__++");
		return true;
	}

	/**
	 * Loads the stored user once, so every flow reads uid, token, mobile and email from
	 * mLocalUserInfo and writes changes into mUserInfo.
	 */
	private void initData() {
		mIntent = getIntent();
		mPersonalApi = PersonalApi.getInstance(this);
		mConstants = new Constants(this);
		mUserInfoFromDb = new UserInfoFromDb(this);
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();
		mSaveIcon = new SaveIcon(this);
		// mUserInfo is the editable copy that saveInfo and modifyPassword change and save through
		// mSaveIcon.
		mUserInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);

	}

	/**
	 * Binds only the fields the current layout has: phone modes 0 and 1 and email modes 3 and 4
	 * share mBindingVerificationCode and mBindingGetVerificationCode, while mode 2 binds only the
	 * two password boxes.
	 */
	private void initBindingView() {
		if (mType == 0 || mType == 1) {
			mBingdingNumber = (EditText) findViewById(R.id.bingding_number);
			mBindingVerificationCode = (EditText) findViewById(R.id.binding_verification_code);
			mBindingGetVerificationCode = (TextView) findViewById(R.id.binding_get_verification_code);
		} else if (mType == 2) {
			mOldPassword = (EditText) findViewById(R.id.old_password);
			mNewPassword = (EditText) findViewById(R.id.new_password);
		} else if (mType == 3 || mType == 4) {
			mBingdingEmail = (EditText) findViewById(R.id.bingding_email);
			mBindingVerificationCode = (EditText) findViewById(R.id.binding_email_verification_code);
			mBindingGetVerificationCode = (TextView) findViewById(R.id.binding_get_email_verification_code);
		}
	}

	/**
	 * Reuses one dialog when one exists, so a second call retitles and shows it again; it cannot
	 * be cancelled, so only dismissProgressDialog closes it.
	 */
	private void createProgressDialogTitle(String message) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(BindingActivity.this);
		}
		mProgressDialog.setTitle(message);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * Clears the field after dismissing, so the next createProgressDialogTitle builds a new
	 * dialog; it does nothing when ConfigureUtil.isActivityValid returns false.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null && ConfigureUtil.isActivityValid(this)) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Posts an empty message with the given code to mHandler.
	 */
	private void sendMessage(int type) {
		Message msg = new Message();
		msg.what = type;
		mHandler.sendMessage(msg);
	}

	/**
	 * Starts the 60-second resend lockout: the button is disabled and shows "60s", then a
	 * background thread ticks once a second. After the first sleep the counter is 59 and "59s" is
	 * shown; after the sixtieth it is 0 and the handler enables the button again.
	 */
	private void sendCountdownMessage() {
		mTimeCounter = 60;
		mBindingGetVerificationCode.setEnabled(false);
		mBindingGetVerificationCode.setText(mTimeCounter + "s");
		new Thread() {
			@Override
			public void run() {
				// Sleeps before each decrement, so the last tick, posted at 0, is the one that
				// restores the button; an interrupt ends the loop early and leaves the button
				// disabled.
				do {
					try {
						Thread.sleep(1000);
						mTimeCounter--;
						sendMessage(MSG_COUNTDOWN);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				} while (mTimeCounter > 0);
			};
		}.start();
	}

	/**
	 * Asks the server to send a code to a phone number; on success it keeps the returned serial
	 * and starts the countdown, and on any outcome it closes the progress dialog.
	 */
	private void getVerificationCode(String username, int generalOrVoice) {

		mPersonalApi.getVerificationCode(username, generalOrVoice, new APIListener() {

			@Override
			public void onTokenInValide() {
				dismissProgressDialog();
			}

			@Override
			public void onResult(Object result) {
				JSONObject jb = (JSONObject) result;
				// optString gives an empty string when "serial" is missing, which keeps the
				// confirm buttons blocked.
				mSerial = jb.optString("serial");
				dismissProgressDialog();
				sendCountdownMessage();
			}

			@Override
			public void onError(Object error) {
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(BindingActivity.this, error.toString());
			}
		});
	}

	/**
	 * Shows a dialog offering to open the address's mail site; the dialog and its text view are
	 * built once and kept, and later calls only update the address and show it again.
	 */
	private void createLandEmailDialog(final String email) {
		// Skips the call while the dialog is on screen, so a repeated success does not stack
		// dialogs.
		if (mAlertDialog == null || !mAlertDialog.isShowing()) {
			if (mAlertDialog == null) {
				View view = LayoutInflater.from(BindingActivity.this).inflate(R.layout.land_email_view_binding, null);
				mEmail = (TextView) view.findViewById(R.id.email);

				mAlertDialog = new AlertDialog.Builder(BindingActivity.this).setView(view)
						.setPositiveButton(R.string.land_email, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								landEmail(mEmail.getText().toString());
							}
						}).setCancelable(true).create();
				mAlertDialog.setCanceledOnTouchOutside(false);
			}
			if (mEmail != null) {
				mEmail.setText(email);
			}
			mAlertDialog.show();
		}
	}

	/**
	 * Opens the mail web page for the address in a viewer; the URL comes from
	 * ConfigureUtil.getEmailUrl.
	 */
	private void landEmail(String email) {
		Intent intent;
		String uriStr = ConfigureUtil.getEmailUrl(email);
		Uri uri;
		// Falls back to Constants.baiduUri when getEmailUrl returns null for this address.
		if (uriStr != null) {
			uri = Uri.parse(uriStr);
		} else {
			uri = Uri.parse(Constants.baiduUri);
		}
		intent = new Intent(Intent.ACTION_VIEW, uri);
		// Launched with request code -1, so no result is expected back.
		launchForResult(intent, -1);
	}

	/**
	 * Email form of getVerificationCode: on success it also offers the mail-site dialog for the
	 * address the code went to.
	 */
	private void getVerificationCodeByEmail(final String email, int generalOrVoice) {

		mPersonalApi.getVerificationCodeByEmail(email, generalOrVoice, new APIListener() {

			@Override
			public void onTokenInValide() {
				dismissProgressDialog();
			}

			@Override
			public void onResult(Object result) {
				JSONObject jb = (JSONObject) result;
				mSerial = jb.optString("serial");
				dismissProgressDialog();
				sendCountdownMessage();
				createLandEmailDialog(email);
			}

			@Override
			public void onError(Object error) {
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(BindingActivity.this, error.toString());
			}
		});
	}

	/**
	 * Tells other parts of the app, through the "personalInfo_modify" action, that the profile
	 * changed.
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("personalInfo_modify");
		sendBroadcast(intent);
	}

	/**
	 * Sends old and new passwords with the stored uid and token; on success it stores the MD5 of
	 * the new password in the local record, saves it, broadcasts and closes the screen.
	 */
	private void modifyPassword(final String newPassword, final String oldPassword) {
		ConfigureUtil.hideSoftInput(this);
		createProgressDialogTitle(ConfigureUtil.getStringByID(this, R.string.waitting_modify_password));
		mPersonalApi.modifyPassword(mLocalUserInfo.uid, mLocalUserInfo.token, newPassword, oldPassword,
				new APIListener() {

					@Override
					public void onTokenInValide() {
						// On an expired token, PersonalApi.tokenInvalid gets this activity and the
						// progress dialog.
						mPersonalApi.tokenInvalid(BindingActivity.this, mProgressDialog);
					}

					@Override
					public void onResult(Object result) {
						mUserInfo.password = ConfigureUtil._getMd5(newPassword);
						mSaveIcon.saveToByte(mUserInfo, null, null);
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(BindingActivity.this,
								Constants.getStringByID(BindingActivity.this, R.string.reset_password_success));
						sendBroadcast();
						BindingActivity.this.finish();
					}

					@Override
					public void onError(Object error) {
						ToastShowMessage.showToastMessage(BindingActivity.this, error.toString());
						dismissProgressDialog();
					}
				});
	}

	/**
	 * Binds a new phone number with the saved serial and the typed code; on success it saves the
	 * username and mobile the server returns and closes with RESULT_OK.
	 */
	private void bindingPhoneNumber(String verificationCode, final String mobile) {
		createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_modify_user_info));
		mPersonalApi.bindingPhoneNumber(mLocalUserInfo.uid, mLocalUserInfo.token, mSerial, verificationCode, mobile,
				new APIListener() {

					@Override
					public void onTokenInValide() {
						mPersonalApi.tokenInvalid(BindingActivity.this, mProgressDialog);
					}

					@Override
					public void onResult(Object result) {
						mResultCode = Activity.RESULT_OK;
						JSONObject jb = (JSONObject) result;
						// Defaulting to null, not an empty string, lets setAllUserInfo skip fields
						// the reply leaves out.
						String username = jb.optString("username", null);
						String mobile = jb.optString("mobile", null);
						saveInfo(username, mobile, null);
						sendBroadcast();
						BindingActivity.this.finish();
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(BindingActivity.this,
								Constants.getStringByID(BindingActivity.this, R.string.modify_success));
					}

					@Override
					public void onError(Object error) {
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(BindingActivity.this, error.toString());
					}
				});
	}

	/**
	 * Copies only the values present: null username or mobile is skipped, and email is skipped
	 * when null or empty, so the reply never blanks a stored field.
	 */
	private void setAllUserInfo(String username, String mobile, String email) {
		System.out.println("username = " + username + "__mobile = " + mobile + "__email = " + email);

		if (username != null) {
			mUserInfo.setAccount(username);
		}
		if (mobile != null) {
			mUserInfo.setPhoneNumber(mobile);
		}
		if (!TextUtils.isEmpty(email)) {
			mUserInfo.email = email;
		}
	}

	private void writeToDB() {
		mSaveIcon.saveToByte(mUserInfo, null, null);
	}

	/**
	 * Updates the cached user, then saves it in that order, so the stored copy holds the new
	 * values.
	 */
	private void saveInfo(String username, String mobile, String email) {
		setAllUserInfo(username, mobile, email);
		writeToDB();
	}

	/**
	 * Same as bindingPhoneNumber, but also sends the current mobile from the local record and the
	 * typed password, which is empty when the layout has no password field.
	 */
	private void rebindingPhoneNumber(String verificationCode, final String mobile, final String password) {
		createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_modify_user_info));
		mPersonalApi.rebindingPhoneNumber(mLocalUserInfo.mobile, password, mLocalUserInfo.uid, mLocalUserInfo.token,
				mSerial, verificationCode, mobile, new APIListener() {
					@Override
					public void onTokenInValide() {
						mPersonalApi.tokenInvalid(BindingActivity.this, mProgressDialog);
					}

					@Override
					public void onResult(Object result) {
						mResultCode = Activity.RESULT_OK;
						JSONObject jb = (JSONObject) result;
						String username = jb.optString("username", null);
						String mobile = jb.optString("mobile", null);
						saveInfo(username, mobile, null);
						sendBroadcast();
						BindingActivity.this.finish();
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(BindingActivity.this,
								Constants.getStringByID(BindingActivity.this, R.string.modify_success));
					}

					@Override
					public void onError(Object error) {
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(BindingActivity.this, error.toString());
					}
				});
	}

	/**
	 * Binds an email with the saved serial and code; on success it saves the username and the
	 * email the server returns, leaving mobile alone.
	 */
	private void bindingEmail(String verificationCode, final String email) {
		createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_modify_user_info));
		mPersonalApi.bindingEmail(mLocalUserInfo.uid, mLocalUserInfo.token, mSerial, verificationCode, email,
				new APIListener() {
					@Override
					public void onTokenInValide() {
						mPersonalApi.tokenInvalid(BindingActivity.this, mProgressDialog);
					}

					@Override
					public void onResult(Object result) {
						mResultCode = Activity.RESULT_OK;
						JSONObject jb = (JSONObject) result;
						String username = jb.optString("username", null);
						String emailBinding = jb.optString("email", null);
						saveInfo(username, null, emailBinding);
						sendBroadcast();
						BindingActivity.this.finish();
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(BindingActivity.this,
								Constants.getStringByID(BindingActivity.this, R.string.modify_success));
					}

					@Override
					public void onError(Object error) {
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(BindingActivity.this, error.toString());
					}
				});
	}

	/**
	 * Email form of rebindingPhoneNumber: it sends the current email from the local record and the
	 * password, then saves what the server returns.
	 */
	private void rebindingEmail(String verificationCode, final String email, String password) {
		createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_modify_user_info));
		mPersonalApi.rebindingEmail(mLocalUserInfo.mEmail, password, mLocalUserInfo.uid, mLocalUserInfo.token, mSerial,
				verificationCode, email, new APIListener() {
					@Override
					public void onTokenInValide() {
						mPersonalApi.tokenInvalid(BindingActivity.this, mProgressDialog);
					}

					@Override
					public void onResult(Object result) {
						mResultCode = Activity.RESULT_OK;
						JSONObject jb = (JSONObject) result;
						String username = jb.optString("username", null);
						String email = jb.optString("email", null);
						saveInfo(username, null, email);
						sendBroadcast();
						BindingActivity.this.finish();
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(BindingActivity.this,
								Constants.getStringByID(BindingActivity.this, R.string.modify_success));
					}

					@Override
					public void onError(Object error) {
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(BindingActivity.this, error.toString());
					}
				});
	}

	/**
	 * Before closing, copies the current phone number into the launching intent when it is set,
	 * then returns mResultCode with it and plays the slide-out animation.
	 */
	@Override
	public void finish() {
		if (mIntent != null) {
			// An empty or null number is not added, so the caller sees a "phonenumber" extra only
			// when one is known.
			if (mUserInfo.getPhoneNumber() != null && mUserInfo.getPhoneNumber().length() > 0) {
				mIntent.putExtra("phonenumber", mUserInfo.getPhoneNumber());
			}
		}

		setResult(mResultCode, mIntent);
		super.finish();
		this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	/**
	 * One handler for every button in every layout; each confirm path checks the network, the
	 * input format and that a serial exists, and only then calls the server.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_back:
			ConfigureUtil.hideSoftInput(this);
			this.finish();
			break;
		// Bind phone: the order of checks decides which message the user gets, for example a valid
		// number with no serial yet gives the "get code first" message before the code is even
		// read.
		case R.id.binding_ok: {
			if (ConfigureUtil.checkNetworkConnection(this, mConstants.WIFITIPS1)) {
				String username = mBingdingNumber.getText().toString();
				if (ConfigureUtil.isLegalPhoneNumber(username)) {
					if (TextUtils.isEmpty(mSerial)) {
						ToastShowMessage.showToastMessage(BindingActivity.this,
								Constants.getStringByID(BindingActivity.this, R.string.get_verification_code_first));
					} else {
						String verificationCode = mBindingVerificationCode.getText().toString();
						if (ConfigureUtil.isLegalVerificationCode(verificationCode)) {
							bindingPhoneNumber(verificationCode, username);
						} else {
							ToastShowMessage.showToastMessage(BindingActivity.this,
									Constants.getStringByID(BindingActivity.this, R.string.illegal_verification_code));
						}
					}
				} else {
					ToastShowMessage.showToastMessage(BindingActivity.this,
							ConfigureUtil.getStringByID(this, R.string.input_correct_phonenumber));
				}
			} else {
				ToastShowMessage.showToastMessage(BindingActivity.this, mConstants.WIFITIPS1);
			}
		}
			break;
		// Opens the progress dialog before the request; getVerificationCode closes it on every
		// outcome.
		case R.id.binding_get_verification_code: {
			if (ConfigureUtil.checkNetworkConnection(this, mConstants.WIFITIPS1)) {
				String username = mBingdingNumber.getText().toString();
				if (ConfigureUtil.isLegalPhoneNumber(username)) {
					createProgressDialogTitle(ConfigureUtil.getStringByID(this, R.string.waitting_verification));
					getVerificationCode(username, 1);
				} else {
					ToastShowMessage.showToastMessage(BindingActivity.this,
							ConfigureUtil.getStringByID(this, R.string.input_correct_phonenumber));
				}
			} else {
				ToastShowMessage.showToastMessage(BindingActivity.this, mConstants.WIFITIPS1);
			}
		}
			break;
		// Change phone: the same checks as binding, plus a password check when the layout has a
		// password box.
		case R.id.rebinding_ok:
			if (ConfigureUtil.checkNetworkConnection(this, mConstants.WIFITIPS1)) {
				String username = mBingdingNumber.getText().toString();
				if (ConfigureUtil.isLegalPhoneNumber(username)) {
					// Stays empty when mPassword is null, and that empty value is sent to the
					// server.
					String password = "";
					if (mPassword != null) {
						password = mPassword.getText().toString();
						if (!ConfigureUtil.isLegalPassword(password)) {
							ToastShowMessage.showToastMessage(BindingActivity.this,
									Constants.getStringByID(BindingActivity.this, R.string.illegal_password));
							// This break leaves the whole switch, so a bad password stops the flow
							// before the serial and code are checked.
							break;
						}
					}
					if (TextUtils.isEmpty(mSerial)) {
						ToastShowMessage.showToastMessage(BindingActivity.this,
								Constants.getStringByID(BindingActivity.this, R.string.get_verification_code_first));
					} else {
						String verificationCode = mBindingVerificationCode.getText().toString();
						if (ConfigureUtil.isLegalVerificationCode(verificationCode)) {
							rebindingPhoneNumber(verificationCode, username, password);
						} else {
							ToastShowMessage.showToastMessage(BindingActivity.this,
									Constants.getStringByID(BindingActivity.this, R.string.illegal_verification_code));
						}
					}
				} else {
					ToastShowMessage.showToastMessage(BindingActivity.this,
							ConfigureUtil.getStringByID(this, R.string.input_correct_phonenumber));
				}
			} else {
				ToastShowMessage.showToastMessage(BindingActivity.this, mConstants.WIFITIPS1);
			}
			break;
		// Bind email: an empty box and a malformed address give different messages, then the
		// serial and code are checked as for phone.
		case R.id.binding_email_ok: {
			if (ConfigureUtil.checkNetworkConnection(this, mConstants.WIFITIPS1)) {
				String email = mBingdingEmail.getText().toString();
				if (!TextUtils.isEmpty(email)) {
					Matcher matcher = pattern.matcher(email);
					if (matcher.matches()) {
						if (TextUtils.isEmpty(mSerial)) {
							ToastShowMessage.showToastMessage(
									BindingActivity.this,
									Constants.getStringByID(BindingActivity.this, R.string.get_verification_code_first));
						} else {
							String verificationCode = mBindingVerificationCode.getText().toString();
							if (ConfigureUtil.isLegalVerificationCode(verificationCode)) {
								bindingEmail(verificationCode, email);
							} else {
								ToastShowMessage.showToastMessage(BindingActivity.this,
										Constants.getStringByID(BindingActivity.this, R.string.illegal_verification_code));
							}
						}
					} else {
						ToastShowMessage.showToastMessage(BindingActivity.this,
								Constants.getStringByID(BindingActivity.this, R.string.input_correct_email));
					}
				} else {
					ToastShowMessage.showToastMessage(BindingActivity.this,
							Constants.getStringByID(BindingActivity.this, R.string.input_your_email));
				}
			} else {
				ToastShowMessage.showToastMessage(BindingActivity.this, mConstants.WIFITIPS1);
			}
		}
			break;
		// The email request is sent before the progress dialog is shown.
		case R.id.binding_get_email_verification_code:
			if (ConfigureUtil.checkNetworkConnection(this, mConstants.WIFITIPS1)) {
				String email = mBingdingEmail.getText().toString();
				if (!TextUtils.isEmpty(email)) {
					Matcher matcher = pattern.matcher(email);
					if (matcher.matches()) {
						getVerificationCodeByEmail(email, 1);
						createProgressDialogTitle(ConfigureUtil.getStringByID(this, R.string.waitting_verification));
					} else {
						ToastShowMessage.showToastMessage(BindingActivity.this,
								Constants.getStringByID(BindingActivity.this, R.string.input_correct_email));
					}
				} else {
					ToastShowMessage.showToastMessage(BindingActivity.this,
							Constants.getStringByID(BindingActivity.this, R.string.input_your_email));
				}
			} else {
				ToastShowMessage.showToastMessage(BindingActivity.this, mConstants.WIFITIPS1);
			}
			break;
		// Change email: the order is email, then the password when the layout has one, then
		// serial, then code.
		case R.id.rebinding_email_ok:
			if (ConfigureUtil.checkNetworkConnection(this, mConstants.WIFITIPS1)) {
				String email = mBingdingEmail.getText().toString();
				if (!TextUtils.isEmpty(email)) {
					Matcher matcher = pattern.matcher(email);
					if (matcher.matches()) {
						String password = "";
						if (mPassword != null) {
							password = mPassword.getText().toString();
							if (!ConfigureUtil.isLegalPassword(password)) {
								ToastShowMessage.showToastMessage(BindingActivity.this,
										Constants.getStringByID(BindingActivity.this, R.string.illegal_password));
								break;
							}
						}

						if (TextUtils.isEmpty(mSerial)) {
							ToastShowMessage.showToastMessage(
									BindingActivity.this,
									Constants.getStringByID(BindingActivity.this, R.string.get_verification_code_first));
						} else {
							String verificationCode = mBindingVerificationCode.getText().toString();
							if (ConfigureUtil.isLegalVerificationCode(verificationCode)) {
								rebindingEmail(verificationCode, email, password);
							} else {
								ToastShowMessage.showToastMessage(BindingActivity.this,
										Constants.getStringByID(BindingActivity.this, R.string.illegal_verification_code));
							}
						}
					} else {
						ToastShowMessage.showToastMessage(BindingActivity.this,
								Constants.getStringByID(BindingActivity.this, R.string.input_correct_email));
					}
				} else {
					ToastShowMessage.showToastMessage(BindingActivity.this,
							Constants.getStringByID(BindingActivity.this, R.string.input_your_email));
				}
			} else {
				ToastShowMessage.showToastMessage(BindingActivity.this, mConstants.WIFITIPS1);
			}
			break;
		// Password change: both values must pass isLegalPassword, old first; no network or serial
		// check is done here.
		case R.id.modify_password_ok:
			String oldPassword = mOldPassword.getText().toString();
			if (ConfigureUtil.isLegalPassword(oldPassword)) {
				String newPassword = mNewPassword.getText().toString();
				if (ConfigureUtil.isLegalPassword(newPassword)) {
					modifyPassword(newPassword, oldPassword);
				} else {
					ToastShowMessage.showToastMessage(BindingActivity.this,
							Constants.getStringByID(BindingActivity.this, R.string.illegal_new_password));
				}
			} else {
				ToastShowMessage.showToastMessage(BindingActivity.this,
						Constants.getStringByID(BindingActivity.this, R.string.wrong_old_password));
			}
			break;
		}
	}

	/**
	 * Reads each SMS in a received broadcast and puts any code it finds into the code field of the
	 * current layout.
	 */
	private class SmsMessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			System.out.println(PRINTTAG + "SmsMessageReceiver__onReceive__intent = " + intent);
			if (bundle != null) {
				// The "pdus" extra holds one raw PDU per message part; each part is parsed and
				// checked by itself.
				Object[] pdus = (Object[]) bundle.get("pdus");
				for (int i = 0; i < pdus.length; i++) {
					byte[] data = (byte[]) pdus[i];
					SmsMessage sms = SmsMessage.createFromPdu(data);
					System.out.println(PRINTTAG + "SmsMessageReceiver__onReceive__message = " + sms);
					String code = extractVerificationCode(sms.getMessageBody());
					// Mode 2 has no code field, so nothing is filled there; an empty result leaves
					// the field as the user left it.
					if (mBindingVerificationCode != null) {
						System.out.println(PRINTTAG + "SmsMessageReceiver__onReceive1");
						if (!TextUtils.isEmpty(code)) {
							System.out.println(PRINTTAG + "SmsMessageReceiver__onReceive2");
							mBindingVerificationCode.setText(code);
						}
					}
					// the verification code itself is masked in the log
					System.out.println(PRINTTAG + "SmsMessageReceiver__onReceive__code = "
							+ (TextUtils.isEmpty(code) ? "" : "***")
							+ "__mBindingVerificationCode = " + mBindingVerificationCode);
				}
			}
		}
	}

	/**
	 * Returns the first run of digits in a message that contains the literal "CLASSONE", or an
	 * empty string otherwise; a body with that marker and "code 482913" gives "482913", but a run
	 * of digits earlier in the text would win.
	 */
	private String extractVerificationCode(String msgBody) {
		String verificationCode = "";
		if (msgBody.contains("CLASSONE")) {
			// Builds the pattern \d+, a run of one or more digits.
			Pattern pattern = Pattern.compile("(\\d" + "+)");
			Matcher matcher = pattern.matcher(msgBody);
			if (matcher.find()) {
				try {
					verificationCode = matcher.group(0);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
		return verificationCode;
	}

	/**
	 * Unregisters the SMS receiver registered in onInit.
	 */
	public void onExit() {
		if (mSmsMsgReceiver != null) {
			unregisterReceiver(mSmsMsgReceiver);
		}
	}

	@SuppressLint("InlinedApi")
	private void setBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);

			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_background));// 令状态栏变色

			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setNavigationBarTintColor(getResources().getColor(R.color.navigation_background));
		}
	}

}
