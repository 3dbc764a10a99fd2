/*
 * Lets the user pick one of two gender entries from a list and sends the choice to the server
 * through PersonalApi. onInit calls initData to load the stored profile and build an rbUser
 * request copy from it, then highlights the stored gender. A tap writes the tapped position into
 * that copy and calls modifyInfo. On server success the gender is written into the local UserInfo
 * record, a "personalInfo_modify" broadcast is sent and the activity finishes with RESULT_OK; with
 * no network or on error the highlight returns to the stored value.
 */
package com.dream.personalinfo;

import android.app.ProgressDialog;
import android.app.ReadboyActivity;
import android.content.Intent;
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

public class ModifyGenderActivity extends ReadboyActivity implements View.OnClickListener {
	private final String PRINTTAG = "com.dream.personalinfo.ModifyGenderActivity__";
	ListView mListView;
	/**
	 * List positions double as gender values: position 0 is "男" and position 1 is "女", and
	 * onItemClick stores the position unchanged in mUser.mGender, so the add order in initData
	 * decides the stored value.
	 */
	ArrayList<String> mData = new ArrayList<String>();
	PersonalApi mPersonalApi;
	ListAdapter mAdapter;
	private Intent mIntent;
	LocalUserInfo mLocalUserInfo;
	UserInfoFromDb mUserInfoFromDb;
	UserInfo mUserInfo;
	SaveIcon mSaveIcon;
	rbUser mUser;	
	Constants mConstants;
	ProgressDialog mProgressDialog;
	/**
	 * Never set to false in this class, so a successful save finishes the activity.
	 */
	private boolean isNeedExit = true;
	/**
	 * Returned by finish(); stays RESULT_CANCELED unless an onResult callback sets RESULT_OK.
	 */
	private int mResultCode = RESULT_CANCELED;
	protected boolean onInit() {
		//修改状态栏为全透明  
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_modify_gender);
        // Must run before the adapter is built, because it fills mData and loads mLocalUserInfo,
        // whose gender picks the initially highlighted row.
        initData();
        ((TextView)findViewById(R.id.top_title)).setText(R.string.gender);
        mListView = (ListView)findViewById(R.id.listview);
        mAdapter = new ListAdapter(this, mData, mLocalUserInfo.gender);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int index, long id) {
				// Only the request copy and the highlight change here; mLocalUserInfo still holds
				// the stored gender, so a failure can restore it.
				mUser.mGender = index;
				mAdapter.setCurrentIndex(index);
				modifyInfo();
				System.out.println(PRINTTAG + "onItemClick__position = " + index);
			}

		});
		return true;
	}
	
	private void initData() {
		mData.add("男");
		mData.add("女");
        mIntent = getIntent();
		mPersonalApi = PersonalApi.getInstance(this);
        mUserInfoFromDb = new UserInfoFromDb(this);
        mLocalUserInfo = mUserInfoFromDb.getUserInfo();
        mSaveIcon =  new SaveIcon(this);
        // mUserInfo is the record saved locally; mUser carries every profile field, so the server
        // request resends the unchanged ones along with the new gender.
        mUserInfo =  mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);
        String iconStr = mLocalUserInfo.avatar;
        mUser = new rbUser(iconStr, mLocalUserInfo.realName, mLocalUserInfo.gradeId, mLocalUserInfo.provId, mLocalUserInfo.cityId, mLocalUserInfo.districtId, 
        		mLocalUserInfo.schoolStr,mLocalUserInfo.chiId, mLocalUserInfo.mathId, mLocalUserInfo.engId, mLocalUserInfo.phyId, 
        		mLocalUserInfo.chemId, mLocalUserInfo.bioId, mLocalUserInfo.polityId, mLocalUserInfo.hisId, mLocalUserInfo.geoId, 
        		mLocalUserInfo.scienceId, mLocalUserInfo.uid);
        mConstants = new Constants(this);        
	}
	
    private void createProgressDialogTitle(String title) {
    	// Reuses an existing dialog; dismissProgressDialog nulls the field, so the next call
    	// builds a new one.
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
    		// If the activity is no longer valid the dismiss is skipped and the field stays set,
    		// so that same dialog is reused later.
    		if (ConfigureUtil.isActivityValid(this)) {
    			mProgressDialog.dismiss();
    			mProgressDialog = null;
    		}
		}
    }

	private void setAllUserInfo() {
		mUserInfo.setGender(mUser.mGender);
	}

	private void writeToDB() {
		mSaveIcon.saveToByte(mUserInfo, null, false);
	}

	private void saveInfo() {
		setAllUserInfo();
		writeToDB();
	}

    private void sendModifyBroadcast() { 
		// Sleeps 300 ms off the UI thread before broadcasting; any exception, including an
		// interruption, is swallowed and then no broadcast is sent.
		new Thread(){
			public void run() {
				super.run();
				try {
					Thread.sleep(300);
					Intent intent = new Intent();    
					intent.setAction("personalInfo_modify");     
					sendBroadcast(intent);
				} catch (Exception e2) {
				}
			}
			
		}.start();
    }

	private void modifyInfo() {
		// Each attempt starts at RESULT_CANCELED, so finish() reports RESULT_OK only after the
		// server accepted a change.
		mResultCode = RESULT_CANCELED;
        if (!ConfigureUtil.checkNetworkConnection(ModifyGenderActivity.this, mConstants.WIFITIPS1)) {
			// Without network nothing is sent and the highlight snaps back, e.g. stored 0, tapped
			// 1: row 0 is shown again.
			mAdapter.setCurrentIndex(mLocalUserInfo.gender);			        
        	ToastShowMessage.showToastMessage(ModifyGenderActivity.this, mConstants.WIFITIPS1);
        }else {
    		ConfigureUtil.hideSoftInput(ModifyGenderActivity.this);
        	createProgressDialogTitle(Constants.getStringByID(ModifyGenderActivity.this, R.string.waitting_save_info));
        	APIListener listener = new APIListener() {
				@Override
				public void onTokenInValide() {
					// Hands the open progress dialog to PersonalApi, which handles the expired
					// token.
					mPersonalApi.tokenInvalid(ModifyGenderActivity.this, mProgressDialog);
				}

				@Override
				public void onResult(Object result) {
					// The local write happens only here, after the server accepted the change.
					saveInfo();
					dismissProgressDialog();
    				ToastShowMessage.showToastMessage(ModifyGenderActivity.this, Constants.getStringByID(ModifyGenderActivity.this, R.string.modify_success));
    				sendModifyBroadcast();
					mResultCode = RESULT_OK;
					if (isNeedExit) {
				        finish();
				        overridePendingTransition(R.anim.push_left_in,
				                R.anim.push_right_out);
					}else {
						// Refreshes the cached profile so later failures revert to the newly saved
						// gender.
						mLocalUserInfo = mUserInfoFromDb.getUserInfo();
					}
				}

				@Override
				public void onError(Object e) {
					// Same revert as the no-network case: the highlight goes back to the stored
					// gender.
					mAdapter.setCurrentIndex(mLocalUserInfo.gender);			        
		        	dismissProgressDialog();
    				ToastShowMessage.showToastMessage(ModifyGenderActivity.this, e.toString());
				}
			};
			mPersonalApi.modifyUserInfo(mLocalUserInfo.uid, mLocalUserInfo.token, mUser, listener);
		}
	}

	@Override
	public void finish() {		
		// Passes the launching intent back with the result code, so the caller sees RESULT_OK only
		// after a successful save.
		setResult(mResultCode, mIntent);
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button finishes with whatever result code is current.
		case R.id.toolback:
	        finish();
			break;
		}
	}	
}
