/*
 * Lists five blood types, marks the stored one and saves a tapped choice to the server at once.
 * initData builds the labels, loads the local user, copies its fields into an rbUser request
 * object and maps the stored code to a list index. A tap writes the new code into that object and
 * calls modifyInfo, which sends it; on success it saves locally, broadcasts and closes with
 * RESULT_OK, and on failure the list mark returns to the stored choice. finish() hands mResultCode
 * to the caller on every close.
 */
package com.dream.personalinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.ReadboyActivity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.adapter.ListAdapter;
import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.netapi.rbUser;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.SaveIcon;

import java.util.ArrayList;

public class ModifyBloodtypeActivity extends ReadboyActivity implements
		View.OnClickListener {

	private final String PRINTTAG = "com.dream.personalinfo.ModifyBloodtypeActivity__";

	ListAdapter mAdapter;
	ListView mListView;
	ArrayList<String> mData = new ArrayList<String>();

	private Intent mIntent;

	PersonalApi mPersonalApi;
	UserInfoFromDb mUserInfoFromDb;
	LocalUserInfo mLocalUserInfo;
	SaveIcon mSaveIcon;
	UserInfo mUserInfo;

	ProgressDialog mProgressDialog;

	Constants mConstants;

	rbUser mUser;

	private boolean isNeedExit = true;

	/**
	 * Reset to CANCELED at each attempt and set to OK only after a successful save; finish()
	 * passes it back.
	 */
	private int mResultCode = Activity.RESULT_CANCELED;
	/**
	 * -1 means nothing is stored, so no row is marked. Otherwise it holds the row of the stored
	 * type, used to restore the mark after a failed or offline save.
	 */
	private int mBloodtypeIndex = -1;

	@Override
	protected boolean onInit() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.activity_modify_bloodtype);

		initData();

		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.bloodtype);

		mListView = (ListView) findViewById(R.id.listview);
		mAdapter = new ListAdapter(this, mData, mBloodtypeIndex);
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// Codes are one-based: the first row stores "1" and the fifth row stores "5".
				mUser.mBloodType = "" + (position + 1);

				// The row is marked before the request; modifyInfo moves the mark back to
				// mBloodtypeIndex if offline or on error.
				mAdapter.setCurrentIndex(position);
				modifyInfo();

				System.out.println(PRINTTAG + "onItemClick__position = " + position);
			}
		});

		return true;
	}

	private void initData() {

		mData.add("A型");
		mData.add("B型");
		mData.add("AB型");
		mData.add("O型");
		mData.add("其它");

		mIntent = getIntent();

		mPersonalApi = PersonalApi.getInstance(this);

		mUserInfoFromDb = new UserInfoFromDb(this);
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();

		mSaveIcon = new SaveIcon(this);
		mUserInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);

		String iconStr = mLocalUserInfo.avatar;

		// Built from the local record, so fields other than blood type carry the stored values.
		mUser = new rbUser(iconStr, mLocalUserInfo.realName,
				mLocalUserInfo.gradeId, mLocalUserInfo.provId,
				mLocalUserInfo.cityId, mLocalUserInfo.districtId,
				mLocalUserInfo.schoolStr, mLocalUserInfo.chiId,
				mLocalUserInfo.mathId, mLocalUserInfo.engId,
				mLocalUserInfo.phyId, mLocalUserInfo.chemId,
				mLocalUserInfo.bioId, mLocalUserInfo.polityId,
				mLocalUserInfo.hisId, mLocalUserInfo.geoId,
				mLocalUserInfo.scienceId, mLocalUserInfo.uid);

		mConstants = new Constants(this);

		// Codes "1" to "4" map to rows 0 to 3; any other non-empty code, such as "5", marks the
		// last row.
		if (TextUtils.isEmpty(mLocalUserInfo.mBloodType)) {
			mBloodtypeIndex = -1;
		} else if (mLocalUserInfo.mBloodType.equals("1")) {
			mBloodtypeIndex = 0;
		} else if (mLocalUserInfo.mBloodType.equals("2")) {
			mBloodtypeIndex = 1;
		} else if (mLocalUserInfo.mBloodType.equals("3")) {
			mBloodtypeIndex = 2;
		} else if (mLocalUserInfo.mBloodType.equals("4")) {
			mBloodtypeIndex = 3;
		} else {
			mBloodtypeIndex = 4;
		}

	}

	private void createProgressDialogTitle(String msg) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}

		mProgressDialog.setTitle(msg);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null
				&& ConfigureUtil.isActivityValid(ModifyBloodtypeActivity.this)) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Only blood type is copied into mUserInfo before it is written.
	 */
	private void setAllUserInfo() {
		mUserInfo.mBloodType = mUser.mBloodType;
	}

	private void writeToDB() {
		mSaveIcon.saveToByte(mUserInfo, null, false);
	}

	private void saveInfo() {
		setAllUserInfo();
		writeToDB();
	}

	private void sendModifyBroadcast() {// 发送修改广播
		// Sent from a background thread after the pause, so the save, toast and finish() continue
		// at once; any exception, including an interrupt during the sleep, is dropped.
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					Thread.sleep(300);// 延时300毫秒
					Intent intent = new Intent();
					intent.setAction("personalInfo_modify_other");
					sendBroadcast(intent);
				} catch (Exception e) {
				}
			}
		}.start();
	}

	private void modifyInfo() {
		mResultCode = Activity.RESULT_CANCELED;

		boolean connected = ConfigureUtil.checkNetworkConnection(this,
				mConstants.WIFITIPS1);

		// Offline, nothing is sent: the mark returns to the stored row and the warning toast
		// shows.
		if (!connected) {
			mAdapter.setCurrentIndex(mBloodtypeIndex);
			ToastShowMessage.showToastMessage(this, mConstants.WIFITIPS1);
		} else {

			ConfigureUtil.hideSoftInput(this);

			createProgressDialogTitle(Constants.getStringByID(this,
					R.string.waitting_save_info));

			APIListener listener = new APIListener() {

				@Override
				public void onTokenInValide() {
					// Token failure is handed to the API together with the open dialog.
					mPersonalApi.tokenInvalid(ModifyBloodtypeActivity.this,
							mProgressDialog);
				}

				@Override
				public void onResult(Object result) {
					saveInfo();
					dismissProgressDialog();

					ToastShowMessage
							.showToastMessage(
									ModifyBloodtypeActivity.this,
									Constants
											.getStringByID(
													ModifyBloodtypeActivity.this,
													R.string.modify_success));

					sendModifyBroadcast();

					mResultCode = Activity.RESULT_OK;

					if (isNeedExit) {
						finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_right_out);
					} else {
						// Reloaded so the local copy matches what was just saved.
						mLocalUserInfo = mUserInfoFromDb.getUserInfo();
					}

				}

				@Override
				public void onError(Object error) {
					mAdapter.setCurrentIndex(mBloodtypeIndex);
					dismissProgressDialog();
					ToastShowMessage.showToastMessage(
							ModifyBloodtypeActivity.this, error.toString());
				}
			};

			mPersonalApi.modifyUserInfo(mLocalUserInfo.uid,
					mLocalUserInfo.token, mUser, listener);
		}
	}

	@Override
	public void finish() {
		// Sets the result on every close, whether from the back button or after a successful save.
		setResult(mResultCode, mIntent);
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.toolback:
			finish();
			break;

		}
	}

}
