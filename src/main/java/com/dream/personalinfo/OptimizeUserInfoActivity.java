/*
 * Loads the stored user once in initData into mLocalUserInfo, mUserInfo, rbCourseInfo and mUser,
 * then fills the views in initView and logs into the book service. The grade and school pickers
 * return through onActivityResult, and the gender buttons write straight into mLocalUserInfo.
 * "next" compares these with originalUser and originalCourseInfo and starts up to two server
 * saves, whose status fields onSaveAnswered checks before closing. finish() reads mIsNext to
 * decide whether to open the next page or just close, and it also picks the exit animation.
 */
package com.dream.personalinfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.ReadboyActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.RBCourseInfo;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.netapi.rbUser;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.setbarcolor.SystemBarTintManager;

/**
 * Screen for gender, name, grade and school. "next" sends a changed gender or name to the
 * account server and a changed grade or school to the book server, then goes on to
 * ModifyUserInfoActivity. The pickers' answers update mLocalUserInfo, rbCourseInfo and the labels.
 */
@SuppressLint("HandlerLeak")
public class OptimizeUserInfoActivity extends ReadboyActivity implements View.OnClickListener {
	private final String PRINTTAG = "com.dream.personalinfo.OptimizeUserInfoActivity__";
	ImageView mGender0;
	ImageView mGender0Flag;
	TextView mGender0Text;
	ImageView mGender1;
	ImageView mGender1Flag;
	TextView mGender1Text;
	UserInfoFromDb mUserInfoFromDb;
	EditText mName;
	TextView mGrade;
	TextView mSchool;
	UserInfo mUserInfo;
	rbUser mUser;
	rbUser originalUser;
	PersonalApi mPersonalApi;
	ProgressDialog mProgressDialog;

	/**
	 * The handler turns this message into a fresh book-service login; the grade/school save sends
	 * it when the token is rejected.
	 */
	private final int MSG_LOGIN = 0x100;
	/**
	 * STATUS_SAVE means a request is in flight. Both status fields start at STATUS_SUCCESS, so a
	 * pair that is not sent counts as done.
	 */
	private final int STATUS_SAVE = 0;
	private final int STATUS_FAIL = 1;
	private final int STATUS_SUCCESS = 2;
	private int mSaveGradeSchoolStatus = STATUS_SUCCESS;
	public int mSaveGenderNameStatus = STATUS_SUCCESS;

	Handler mHandler;
	SaveIcon mSaveIcon;
	LocalUserInfo mLocalUserInfo;
	/**
	 * These codes tell the grade and school picker results apart in onActivityResult.
	 */
	private final int REQUEST_CHOOSE_GRADE = 0x1000;
	private final int REQUEST_CHOOSE_SCHOOL = 0x1001;

	RBCourseInfo rbCourseInfo;
	RBCourseInfo originalCourseInfo;
	/**
	 * True while the school label shows a real school name. It is cleared when a grade of another
	 * stage makes the school prompt return.
	 */
	public boolean mIsSchoolChoose = false;

	/**
	 * Read by finish(): true opens ModifyUserInfoActivity, false only closes this page.
	 */
	private boolean mIsNext = false;
	/**
	 * The stage of the currently chosen school. It starts as the stored stage and the school
	 * picker's "schooltype" replaces it; a grade result compares its stage with this.
	 */
	private int mSchoolStage = 1;
	Constants mConstants;
	/**
	 * Coming from the guide hides the back controls, picks the exit animation, is passed on to
	 * later pages and opens network settings when "next" finds no connection.
	 */
	private boolean mIsFromGuide = false;

	@Override
	protected boolean onInit() {
		System.out.println(PRINTTAG + "onCreate");
		// Lays the content under the status bar with dark status icons, and has the window draw
		// the bar backgrounds itself.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_optimize_user_info);
		// initData must come first: initView reads mUserInfo, originalUser and mLocalUserInfo,
		// which initData creates.
		initData();
		initView();
		// Created in onInit, so MSG_LOGIN runs on the thread that runs onInit, wherever the API
		// callback that sent it ran.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_LOGIN:
					mPersonalApi.loginBookInfoService(mPersonalApi, mLocalUserInfo);
					break;
				default:
					break;
				}
			}
		};
		mPersonalApi.loginBookInfoService(mPersonalApi, mLocalUserInfo);
		return true;
	}

	private void initData() {
		mConstants = new Constants(this);
		mIsFromGuide = getIntent().getBooleanExtra("isfromguide", false);
		if (mIsFromGuide) {
			getWindow().addPrivateFlags(0x20000000);
			// With the back controls gone, a guide user leaves only by skip, next or the system
			// back key.
			this.findViewById(R.id.activity_back).setVisibility(View.GONE);
			this.findViewById(R.id.back_text).setVisibility(View.GONE);
		}
		System.out.println(PRINTTAG + "mIsFromGuide = " + mIsFromGuide);
		mPersonalApi = PersonalApi.getInstance(this);
		mUserInfoFromDb = new UserInfoFromDb(this);
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();
		mSaveIcon = new SaveIcon(this);
		mUserInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);
		// The grade number indexes Constants.GRADE directly, so a stored grade outside that
		// array's range throws here.
		mUserInfo.setGradeStr(Constants.GRADE[mUserInfo.getGrade()]);
		rbCourseInfo = mSaveIcon.getRBCourseInfoByLocalUserInfo(mLocalUserInfo);
		// Read by a second call, to be compared with rbCourseInfo when "next" is pressed.
		originalCourseInfo = mSaveIcon.getRBCourseInfoByLocalUserInfo(mLocalUserInfo);
		// mUser is the request body for modifyUserInfo; it is seeded with every stored field, so
		// only gender and name change when it is sent.
		mUser = new rbUser(mLocalUserInfo.avatar, mLocalUserInfo.realName, mLocalUserInfo.gradeId,
				mLocalUserInfo.provId, mLocalUserInfo.cityId, mLocalUserInfo.districtId, mLocalUserInfo.schoolStr,
				mLocalUserInfo.chiId, mLocalUserInfo.mathId, mLocalUserInfo.engId, mLocalUserInfo.phyId,
				mLocalUserInfo.chemId, mLocalUserInfo.bioId, mLocalUserInfo.polityId, mLocalUserInfo.hisId,
				mLocalUserInfo.geoId, mLocalUserInfo.scienceId, mLocalUserInfo.uid);
		mUser.mGender = mLocalUserInfo.gender;
		mSchoolStage = mLocalUserInfo.stage;

		// originalUser holds the starting gender (and, from initView, the name shown), which
		// "next" compares against to decide whether to save.
		originalUser = new rbUser();
		originalUser.mGender = mLocalUserInfo.gender;
	}

	private void initView() {
		mGender0 = (ImageView) findViewById(R.id.gender0);
		mGender0Flag = (ImageView) findViewById(R.id.gender0_flag);
		mGender0Text = (TextView) findViewById(R.id.gender0_text);
		mGender1 = (ImageView) findViewById(R.id.gender1);
		mGender1Flag = (ImageView) findViewById(R.id.gender1_flag);
		mGender1Text = (TextView) findViewById(R.id.gender1_text);
		// This also writes mLocalUserInfo.gender, so it needs initData to have run.
		setGenderSelected(mUserInfo.getGender());
		mName = (EditText) findViewById(R.id.name);
		mGrade = (TextView) findViewById(R.id.grade);
		mSchool = (TextView) findViewById(R.id.school);
		System.out.println("mUserInfo.getUserName() = " + mUserInfo.getUserName() + "__mUserInfo.getSchoolStr() = "
				+ mUserInfo.getSchoolStr());
		if (mUserInfo.getUserName() != null && mUserInfo.getUserName().length() > 0) {
			mName.setText(mUserInfo.getUserName());
		}
		// Taken from the field after prefill, so the starting name is whatever the field holds at
		// this point.
		originalUser.mRealName = mName.getText().toString();
		// Undoes any insertion of two or more characters that contains emoji. beforeTextChanged
		// snapshots the text and cursor, and onTextChanged checks only the inserted span.
		mName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println(PRINTTAG + "____onTextChanged__count = " + count);

				if (!resetText) {
					if (count >= 2) {
						// The inserted span starts at the saved cursor. Example: "ab" with the
						// cursor at 2 plus a 2-char insert gives subSequence(2, 4).
						CharSequence input = s.subSequence(cursorPos, cursorPos + count);
						if (ModifyNicknameActivity.containsEmoji(input.toString())) {
							// setText below fires the watcher again inside this call; the flag
							// makes that nested round skip the check.
							resetText = true;
							// Restores the text from before the edit and moves the cursor to its
							// end.
							mName.setText(inputAfterText);
							CharSequence text = mName.getText();

							if (text instanceof Spannable) {
								Spannable spanText = (Spannable) text;
								Selection.setSelection(spanText, text.length());
							}
						}
					}
				} else {
					// The nested onTextChanged from setText lands here and clears the flag, so the
					// next real edit is checked.
					resetText = false;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				if (!resetText) {
					// Skipped during the reset, so the snapshot stays the text before the rejected
					// edit.
					cursorPos = mName.getSelectionEnd();
					inputAfterText = s.toString();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		mGrade.setText(mUserInfo.getGradeStr());
		// With no stored school, the label keeps its layout text and mIsSchoolChoose stays false.
		if (mUserInfo.getSchoolStr() != null && mUserInfo.getSchoolStr().length() > 0) {
			mSchool.setText(mUserInfo.getSchoolStr());
			mIsSchoolChoose = true;
			System.out.println(PRINTTAG + "change mIsSchoolChoose1");
		}
		setEditTextCursorLocation();
	}

	private void setEditTextCursorLocation() {
		CharSequence text = mName.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	/**
	 * Gender 0 disables mGender0 and enables mGender1, so the chosen button is the disabled one;
	 * any non-zero value acts as 1. The value goes into mLocalUserInfo.gender, which "next"
	 * compares with originalUser.mGender.
	 */
	private void setGenderSelected(int gender) {
		boolean isBoy = gender==0?true:false;
		mGender0.setEnabled(!isBoy);
		mGender1.setEnabled(isBoy);
		mGender0Flag.setVisibility(View.GONE);
		mGender1Flag.setVisibility(View.GONE);
		mLocalUserInfo.gender = gender;
	}

	/**
	 * Copies from mLocalUserInfo into mUserInfo before it is written to the DB. true copies grade,
	 * stage and school location; false copies gender and name.
	 */
	private void setUserInfo(boolean isGradeSchool) {
		if (isGradeSchool) {
			mUserInfo.setGrade(mLocalUserInfo.gradeId);
			mUserInfo.setGradeStr(mLocalUserInfo.gradeStr);
			mUserInfo.stage = mLocalUserInfo.stage;
			mUserInfo.setSchInDbId(mLocalUserInfo.schoolId);
			mUserInfo.setSchoolStr(mLocalUserInfo.schoolStr);
			mUserInfo.setDisInDbId(mLocalUserInfo.districtId);
			mUserInfo.districtString = mLocalUserInfo.districtStr;
			mUserInfo.setCityInDbId(mLocalUserInfo.cityId);
			mUserInfo.setCityStr(mLocalUserInfo.cityStr);
			mUserInfo.setProvInDbId(mLocalUserInfo.provId);
			mUserInfo.setProvStr(mLocalUserInfo.provStr);
			System.out.println(PRINTTAG + "setUserInfo__mLocalUserInfo.gradeId = " + mLocalUserInfo.gradeId + "__mLocalUserInfo.gradeStr = "
					+ mLocalUserInfo.gradeStr + "__mLocalUserInfo.schoolId = " + mLocalUserInfo.schoolId
					+ "__mLocalUserInfo.schoolStr = " + mLocalUserInfo.schoolStr);
		} else {
			mUserInfo.setGender(mLocalUserInfo.gender);
			// The name comes from mUser, which modifyInfoGenderName filled from mName before
			// sending.
			mUserInfo.setUserName(mUser.mRealName);
			System.out.println(PRINTTAG + "setUserInfo__mLocalUserInfo.gender = " + mLocalUserInfo.gender + "__mName.getText().toString() = "
					+ mName.getText().toString());
		}
	}

	private void writeToDB() {
		// Persists the whole mUserInfo through SaveIcon; each save callback calls this after
		// setUserInfo has copied its part.
		mSaveIcon.saveToByte(mUserInfo, null, null);
	}

	private void saveInfo() {
		writeToDB();
	}

	/**
	 * Both saves call this. When the dialog already exists, the second call only re-titles and
	 * shows it, so one dialog covers both requests.
	 */
	private void createProgressDialogTitle(String title) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setTitle(title);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so a later call builds a new dialog; calling again after this does nothing.
			mProgressDialog = null;
		}
	}

	/**
	 * Sent after both saves succeed, with the action "personalInfo_modify".
	 */
	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("personalInfo_modify");
		sendBroadcast(intent);
	}

	/**
	 * uid and token come from the argument, but the gender sent comes from mLocalUserInfo and the
	 * name from mName. mUser must carry them before the request goes out.
	 */
	private void modifyInfoGenderName(LocalUserInfo localUserInfo) {
		mUser.mGender = mLocalUserInfo.gender;
		mUser.mRealName = mName.getText().toString();
		// The keyboard is hidden before the blocking dialog appears.
		ConfigureUtil.hideSoftInput(this);
		createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_save_info));
		APIListener listener = new APIListener() {
			@Override
			public void onTokenInValide() {
				mSaveGenderNameStatus = STATUS_FAIL;
				if (mSaveGradeSchoolStatus != STATUS_SAVE) {
					dismissProgressDialog();
				}
			}

			@Override
			public void onResult(Object result) {
				System.out.println(PRINTTAG + "modifyInfoGenderName__onResult");
				// Local storage is updated only after the server accepts the change.
				mSaveGenderNameStatus = STATUS_SUCCESS;
				setUserInfo(false);
				saveInfo();
				onSaveAnswered();
			}

			@Override
			public void onError(Object error) {
				mSaveGenderNameStatus = STATUS_FAIL;
				if (mSaveGradeSchoolStatus != STATUS_SAVE) {
					dismissProgressDialog();
				}
				ToastShowMessage.showToastMessage(OptimizeUserInfoActivity.this, error.toString());
			}
		};
		// The uid and token come from the argument.
		mPersonalApi.modifyUserInfo(localUserInfo.uid, localUserInfo.token, mUser, listener);
	}

	/**
	 * Sends the grade and school in rbCourseInfo to the book server; they are stored locally only
	 * after it accepts them. A token failure logs into the book service again.
	 */
	private void modifyGradeSchool() {
		createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_save_info));
		mPersonalApi.modifyUserCourseInfo(mLocalUserInfo.token, rbCourseInfo, new APIListener() {
			@Override
			public void onTokenInValide() {
				// onSaveAnswered runs first, then the login is posted through mHandler.
				mSaveGradeSchoolStatus = STATUS_FAIL;
				onSaveAnswered();
				mHandler.sendEmptyMessage(MSG_LOGIN);
			}

			@Override
			public void onResult(Object result) {
				mSaveGradeSchoolStatus = STATUS_SUCCESS;
				setUserInfo(true);
				saveInfo();
				onSaveAnswered();
			}

			@Override
			public void onError(Object error) {
				mSaveGradeSchoolStatus = STATUS_FAIL;
				onSaveAnswered();
				ToastShowMessage.showToastMessage(OptimizeUserInfoActivity.this, error.toString());
			}
		});
	}

	/**
	 * Once neither save is in flight the dialog goes; the page moves forward (mIsNext was set by
	 * "next") only when both succeeded.
	 */
	private void onSaveAnswered() {
		// Waits while either save is in flight. Example: both are sent and grade answers first
		// while gender is still SAVE, so it returns; when gender then succeeds, both are SUCCESS
		// and the page moves on.
		if (mSaveGenderNameStatus == STATUS_SAVE || mSaveGradeSchoolStatus == STATUS_SAVE) {
			return;
		}
		dismissProgressDialog();
		// With a failure, only the dialog closes and the page stays open. mIsNext stays true, so a
		// later finish still goes forward.
		if (mSaveGenderNameStatus == STATUS_SUCCESS && mSaveGradeSchoolStatus == STATUS_SUCCESS) {
			ToastShowMessage.showToastMessage(OptimizeUserInfoActivity.this,
					Constants.getStringByID(OptimizeUserInfoActivity.this, R.string.modify_success));
			// finish() with mIsNext true opens ModifyUserInfoActivity before this page closes.
			finish();
			sendBroadcast();
		}
	}

	@Override
	public void onBackPressed() {
		// Back never goes forward, even after "next" set mIsNext.
		mIsNext = false;
		finish();
	}

	@Override
	public void finish() {
		int enterAnimationId;
		int exitAnimationId;
		// Going forward slides the next page in from the right. Going back from the guide and
		// going back otherwise use different slide animations.
		if (mIsNext) {
			Intent intent = new Intent();
			intent.putExtra("isfromguide", mIsFromGuide);
			intent.putExtra("fromoptimize", true);
			intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.ModifyUserInfoActivity");
			launchForResult(intent, -1);
			enterAnimationId = R.anim.push_right_in;
			exitAnimationId = R.anim.push_left_out;
		} else {
			if (mIsFromGuide) {
				enterAnimationId = R.anim.left_in;
				exitAnimationId = R.anim.right_out;
			} else {
				enterAnimationId = R.anim.push_left_in;
				exitAnimationId = R.anim.push_right_out;
			}
		}

		super.finish();
		// Called after super.finish() so the transition applies to this closing.
		overridePendingTransition(enterAnimationId, exitAnimationId);
	}

	/**
	 * TextWatcher state: resetText guards the re-entrant setText, and cursorPos and inputAfterText
	 * hold the snapshot taken before each edit.
	 */
	private boolean resetText;
	private int cursorPos;
	private String inputAfterText;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			mIsNext = false;
			finish();
			break;
		case R.id.skip:
			// Skip goes forward without saving anything.
			mIsNext = true;
			finish();
			break;
		case R.id.next:
			mIsNext = true;
			// Gender and name are compared with the starting ones, grade and school with
			// originalCourseInfo; each changed pair has its own save.
			boolean isGenderName = originalUser.mGender != mLocalUserInfo.gender
					|| !mName.getText().toString().equals(originalUser.mRealName);
			boolean isGradeSchool = rbCourseInfo.grade != originalCourseInfo.grade
					|| rbCourseInfo.stage != originalCourseInfo.stage || rbCourseInfo.schoolId != originalCourseInfo.schoolId;
			// With nothing changed, finish() runs with mIsNext already true, so it still goes
			// forward.
			if (!isGenderName && !isGradeSchool) {
				finish();
				return;
			}
			// Offline: the page stays, mIsNext stays true, and only a guide user is sent to
			// network settings.
			if (!ConfigureUtil.checkNetworkConnection(this, mConstants.WIFITIPS1)) {
				ToastShowMessage.showToastMessage(this, mConstants.WIFITIPS1);
				if (mIsFromGuide) {
					ConfigureUtil.setNetwork(this);
				}
				return;
			}
			// Both statuses are set before any request, so a quick answer to one save sees the
			// other as pending. Example: only the name changed, which gives genderName SAVE and
			// gradeSchool SUCCESS.
			mSaveGenderNameStatus = isGenderName ? STATUS_SAVE : STATUS_SUCCESS;
			mSaveGradeSchoolStatus = isGradeSchool ? STATUS_SAVE : STATUS_SUCCESS;
			if (isGradeSchool) {
				modifyGradeSchool();
			}
			if (isGenderName) {
				modifyInfoGenderName(mLocalUserInfo);
			}
			break;
		case R.id.gender0:
			setGenderSelected(0);
			break;
		case R.id.gender1:
			setGenderSelected(1);
			break;
		case R.id.optimize_grade:
			Intent intent = new Intent();
			// The picker starts from the current grade and stage.
			intent.putExtra("gradeInt", mLocalUserInfo.gradeId);
			intent.putExtra("gradeStr", mLocalUserInfo.gradeStr);
			intent.putExtra("stage", mLocalUserInfo.stage);
			intent.putExtra("fromoptimize", true);
			intent.putExtra("isfromguide", mIsFromGuide);
			intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.ModifyUserInfoActivity");
			launchForResult(intent, REQUEST_CHOOSE_GRADE);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		case R.id.optimize_school:
			Intent intent_school = new Intent();
			intent_school.putExtra("fromoptimize", true);
			intent_school.putExtra("isfromguide", mIsFromGuide);
			// The school picker is limited to the current stage.
			intent_school.putExtra("schooltype", mLocalUserInfo.stage);
			intent_school.setClassName("com.dream.personalinfo", "com.dream.personalinfo.ModifySchoolActivity");
			launchForResult(intent_school, REQUEST_CHOOSE_SCHOOL);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CHOOSE_GRADE:
				// Missing extras default to grade 0 and stage 1.
				mLocalUserInfo.gradeId = data.getIntExtra("gradeInt", 0);
				mLocalUserInfo.gradeStr = data.getStringExtra("gradeStr");
				mLocalUserInfo.stage = data.getIntExtra("stage", 1);
				// The server grade is one more than the local index: a gradeId of 0 is sent as
				// grade 1.
				rbCourseInfo.grade = mLocalUserInfo.gradeId + 1;
				rbCourseInfo.stage = mLocalUserInfo.stage;
				mGrade.setText(mLocalUserInfo.gradeStr);
				// A grade in another stage than the school's resets only the label and flag;
				// mLocalUserInfo.schoolStr is left as it was.
				if (mSchoolStage != mLocalUserInfo.stage) {
					mSchool.setText(Constants.getStringByID(OptimizeUserInfoActivity.this, R.string.optimize_choose));
					mIsSchoolChoose = false;
					System.out.println(PRINTTAG + "change mIsSchoolChoose2");
				} else if (mLocalUserInfo.schoolStr != null && mLocalUserInfo.schoolStr.length() > 0) {
					mSchool.setText(mLocalUserInfo.schoolStr);
					mIsSchoolChoose = true;
					System.out.println(PRINTTAG + "change mIsSchoolChoose3");
				}
				System.out.println("mLocalUserInfo.gradeId = " + mLocalUserInfo.gradeId);
				break;
			case REQUEST_CHOOSE_SCHOOL:
				// Missing ids default to 0. City and province go only into mLocalUserInfo, and
				// setUserInfo(true) stores them after the server accepts.
				mLocalUserInfo.schoolStr = data.getStringExtra("school");
				mLocalUserInfo.schoolId = data.getIntExtra("schoolid", 0);
				mLocalUserInfo.districtStr = data.getStringExtra("districtstr");
				mLocalUserInfo.districtId = data.getIntExtra("districtid", 0);
				mLocalUserInfo.cityStr = data.getStringExtra("citystr");
				mLocalUserInfo.cityId = data.getIntExtra("cityid", 0);
				mLocalUserInfo.provStr = data.getStringExtra("provincestr");
				mLocalUserInfo.provId = data.getIntExtra("provinceid", 0);
				rbCourseInfo.schoolId = mLocalUserInfo.schoolId;
				rbCourseInfo.schoolName = mLocalUserInfo.schoolStr;
				rbCourseInfo.districtId = mLocalUserInfo.districtId;
				// Records the chosen school's stage, 0 if absent, for the next grade comparison.
				mSchoolStage = data.getIntExtra("schooltype", 0);
				if (mLocalUserInfo.schoolStr != null && mLocalUserInfo.schoolStr.length() > 0) {
					mSchool.setText(mLocalUserInfo.schoolStr);
					mIsSchoolChoose = true;
					System.out.println(PRINTTAG + "change mIsSchoolChoose4");
				}
				break;
			}
		}
	}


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
