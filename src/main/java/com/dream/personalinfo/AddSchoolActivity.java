/*
 * Lets the user pick a province, city and district from three paged lists and type a school name,
 * then sends both to the server and stores them locally. Area data lives in static stacks shared
 * with the three AreaFragment pages; a delayed handler message starts the first load, and
 * getDistricts fills the stacks, picks the first entry at each level and chains a district load
 * for the chosen city. selectArea updates the working selection in mAreaId/mAreaName as the user
 * taps, while the area_ok button copies it into the confirmed copy shown on screen. Saving checks
 * the selection and name, calls modifyUserCourseInfo, and on success writes the local record,
 * broadcasts the change and closes this screen and the linked activity.
 */
package com.dream.personalinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dream.adapter.SelectAreaAdapter;
import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.DistrictInfo;
import com.dream.info.RBCourseInfo;
import com.dream.personalinfo.fragment.area.AreaFragment;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.SaveIcon;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class AddSchoolActivity extends Activity implements View.OnClickListener {
	private final String PRINTTAG = "com.dream.personalinfo.AddSchoolActivity__";
	/**
	 * Handler message codes: MSG_GETAREA starts the first area load, MSG_LOGIN re-runs the login
	 * service after a rejected token when the screen was opened from the guide.
	 */
	private final int MSG_GETAREA = 0x1000;
	private final int MSG_LOGIN = 0x1001;
	public static final int GETNULL = 0x00;
	public static final int GETPROVINCE = 0x01;
	public static final int GETDISTRICT = 0x02;
	/**
	 * Set to GETPROVINCE or GETDISTRICT while a getDistricts request is in flight and back to
	 * GETNULL in each of its callbacks; public static so it can be read from outside this
	 * activity.
	 */
	public static int mCurrentStatus = GETNULL;
	/**
	 * When set, it is finished together with this screen after a successful save; onDestroy clears
	 * it.
	 */
	public static ModifySchoolActivity mActivity = null;
	ProgressDialog mProgressDialog;
	EditText mSchool;
	View mAreaRoot;
	TextView mAreaView;
	TextView mSave;

	ViewPager mAreaInfo;
	/**
	 * Static, and handed to the pages by reference, so each page sees every change made here;
	 * onCreate's delayed load skips the province request when mProvinces already has entries.
	 */
	public static Stack<DistrictInfo> mProvinces = new Stack<DistrictInfo>();
	public static Stack<DistrictInfo> mCitys = new Stack<DistrictInfo>();
	public static Stack<DistrictInfo> mDistricts = new Stack<DistrictInfo>();
	/**
	 * Every level-2 entry from the full load; mCitys is rebuilt from it by matching pid to the
	 * chosen province id.
	 */
	public static Stack<DistrictInfo> mAllCitys = new Stack<DistrictInfo>();
	/**
	 * Working selection, index 0 province, 1 city, 2 district; an id below zero means that level
	 * is unset and blocks saving.
	 */
	public static int[] mAreaId = new int[3];
	public static String[] mAreaName = new String[3];

	List<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * Confirmed selection, copied from the working arrays on area_ok and shown in mAreaView.
	 */
	public int[] mOriginalAreaId = new int[3];
	public String[] mOriginalAreaName = new String[3];

	TextView[] mBtnAreas = new TextView[3];

	SaveIcon mSaveIcon;
	PersonalApi mPersonalApi;
	LocalUserInfo mLocalUserInfo;
	UserInfoFromDb mUserInfoFromDb;
	UserInfo mUserInfo;

	public boolean mIsFromOptimize = false;
	private boolean mIsFromGuide = false;
	private RBCourseInfo rbCourseInfo;
	Handler mHandler; 
	/**
	 * Set by the text watcher when the filtered name holds a character GBK can't encode; the save
	 * button refuses while it is true.
	 */
	public boolean schoolInvachar = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lays content out under the status bar with dark icons, and lets the window paint the bar
		// background instead of using translucency.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		//	设置透明电池栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.activity_add_school);
		// Must run before the views below, since it loads the local user record that
		// modifyUserInfo later needs.
		initData();
		TextView title = (TextView) findViewById(R.id.top_title);
		title.setText(R.string.add_school);
		mSave = (TextView) findViewById(R.id.save);
		mSave.setVisibility(View.VISIBLE);
		mAreaRoot = findViewById(R.id.area_root);
		mSchool = (EditText) findViewById(R.id.school);
		mSchool.addTextChangedListener(new TextWatcher() {
		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Filters the text, then checks each remaining character against a GBK encoder;
				// the first one that fails shows a toast and marks the name invalid, and a clean
				// pass clears the flag.
				String text = mSchool.getText().toString();
				String filtered = ConfigureUtil.stringFilter(text);
				schoolInvachar = false;
				for(int i=0; i < filtered.length();i++){
					Charset cs = Charset.forName("gbk");
					CharsetEncoder ce = cs.newEncoder();
					if(!ce.canEncode(filtered.charAt(i))){
						ToastShowMessage.showToastMessage(AddSchoolActivity.this, Constants.getStringByID(AddSchoolActivity.this, R.string.school_invachar));
						schoolInvachar = true;
						break;
					}
				}
				
				
				// setText fires this watcher again; the nested call sees text that already matches
				// the filter and leaves it alone. The cursor goes back one place left of where it
				// was; at position 0 setSelection(-1) throws IndexOutOfBoundsException, which is
				// caught.
				if (!text.equals(filtered)) {
					int tempSelection = mSchool.getSelectionStart();
					mSchool.setText(filtered);
					try{
						mSchool.setSelection(tempSelection -1);
					}catch(IndexOutOfBoundsException e){
						e.printStackTrace();
					}
				}
				
				// Compares the field's current contents with the filtered text once more after the
				// first rewrite.
				if (!mSchool.getText().toString().equals(filtered)) {
					int tempSelection = mSchool.getSelectionStart();
					mSchool.setText(filtered);
					try{
						mSchool.setSelection(tempSelection -1);
					}catch(IndexOutOfBoundsException e){
						e.printStackTrace();
					}
				}
				


			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		
		mAreaInfo = (ViewPager) findViewById(R.id.area_info);
		// One AreaFragment per level, each bound to its own stack: page 0 provinces, 1 cities, 2
		// districts.
		for (int i = 0; i < 3; i++) {
			Fragment fragment;
			if (i == 0) {
				fragment = new AreaFragment(i, mProvinces, AddSchoolActivity.this);
			} else if (i == 1) {
				fragment = new AreaFragment(i, mCitys, AddSchoolActivity.this);
			} else {
				fragment = new AreaFragment(i, mDistricts, AddSchoolActivity.this);
			}
			mFragments.add(fragment);
		}
		// Keeps all three pages alive, so switching pages never rebuilds them.
		mAreaInfo.setOffscreenPageLimit(mFragments.size());
		FragmentPagerAdapter adapter = new FragmentPagerAdapter(getFragmentManager());
		mAreaInfo.setAdapter(adapter);
		mAreaInfo.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Swiping refreshes the shown page through getPageInfo and updates the tab buttons the
			// same way a tap on them does.
			@Override
			public void onPageSelected(int position) {
				((AreaFragment) mFragments.get(position)).getPageInfo();
				setCurrentPage(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});

		mAreaView = (TextView) findViewById(R.id.area);
		// Built from the static names as they stand when the screen opens.
		mAreaView.setText(mAreaName[0] + mAreaName[1] + mAreaName[2]);
		mBtnAreas[0] = (TextView) findViewById(R.id.area_province);
		mBtnAreas[1] = (TextView) findViewById(R.id.area_city);
		mBtnAreas[2] = (TextView) findViewById(R.id.area_district);
		// Page 0 is shown first, so its tab starts disabled to match setCurrentPage(0).
		mBtnAreas[0].setEnabled(false);
		// The confirmed copy starts equal to the working selection.
		for (int i = 0; i < 3; i++) {
			mOriginalAreaId[i] = mAreaId[i];
			mOriginalAreaName[i] = mAreaName[i];
		}
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// With no cached provinces, loads the whole tree and shows loading on all pages;
				// with provinces but no districts, reloads only the districts of the working city.
				// With both present nothing is requested.
				case MSG_GETAREA:
					if (mProvinces.isEmpty()) {
						getDistricts(-1, 2, false);
						setAllLoading();
					}else if (mDistricts.isEmpty()) {
						getDistricts(mAreaId[1], -1, true);
							//加载框
							((AreaFragment) mFragments.get(2)).showLoading(true);
							//错误提示
							((AreaFragment) mFragments.get(2)).showReload(false);
					}

					break;
				case MSG_LOGIN:
					mPersonalApi.loginBookInfoService(mPersonalApi,
							mLocalUserInfo);
					break;
				}

			}

		};
		Message msg = new Message();
		msg.what = MSG_GETAREA;
		// The first load runs 500 ms after onCreate rather than inline.
		mHandler.sendMessageDelayed(msg, 500);
	}

	private void initData() {
		Intent intent = getIntent();
		mIsFromGuide = intent.getBooleanExtra("isfromguide", false);
		// When opened from the guide, an extra window flag is added, and an expired token later
		// leads to MSG_LOGIN rather than tokenInvalid.
		if (mIsFromGuide) {
			this.getWindow().addPrivateFlags(536870912);
		}
		mIsFromOptimize = intent.getBooleanExtra("fromoptimize", false);
		mSaveIcon = new SaveIcon(this);
		mPersonalApi = PersonalApi.getInstance(this);
		mUserInfoFromDb = new UserInfoFromDb(this);
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();
		rbCourseInfo = new RBCourseInfo();
		rbCourseInfo.uid = mLocalUserInfo.uid;
		rbCourseInfo.username = mLocalUserInfo.userName;
		// The course record takes the stored grade id plus one, e.g. gradeId 2 is sent as grade 3.
		rbCourseInfo.grade = mLocalUserInfo.gradeId + 1;
		rbCourseInfo.stage = mLocalUserInfo.stage;
		mUserInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);

	}
	/**
	 * Puts every page into loading with its reload prompt hidden, used before the full area
	 * request.
	 */
	public void setAllLoading(){
		((AreaFragment) mFragments.get(0)).showLoading(true);
		//错误提示
		((AreaFragment) mFragments.get(0)).showReload(false);
		((AreaFragment) mFragments.get(1)).showLoading(true);
		//错误提示
		((AreaFragment) mFragments.get(1)).showReload(false);
		//加载框
		((AreaFragment) mFragments.get(2)).showLoading(true);
		//错误提示
		((AreaFragment) mFragments.get(2)).showReload(false);
		
	}
	private void setCurrentPage(int page) {
		// Only the button of that page is disabled. The other two stay enabled.
		for (int m = 0; m < mBtnAreas.length; m++) {
			mBtnAreas[m].setEnabled(m != page);
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the keyboard and opens the area picker over the form, refreshing whichever page
		// the pager is on.
		case R.id.area_layout:
			ConfigureUtil.hideSoftInput(this);
			mAreaRoot.setVisibility(View.VISIBLE);
			((AreaFragment) mFragments.get(mAreaInfo.getCurrentItem())).getPageInfo();
			break;
		case R.id.delete:
			if (mSchool != null) {
				mSchool.setText("");
			}
			break;
			
		// Checks run in order province, city, district, empty name, blank name, invalid character;
		// the first failure shows its toast and the break leaves the switch without saving.
		case R.id.save:  //修改
		{	if (mAreaId[0] < 0) {
		ToastShowMessage.showToastMessage(AddSchoolActivity.this, Constants.getStringByID(AddSchoolActivity.this, R.string.province_empty));
		break;
	}
	if (mAreaId[1] < 0) {
		ToastShowMessage.showToastMessage(AddSchoolActivity.this, Constants.getStringByID(AddSchoolActivity.this, R.string.city_empty));
		break;
	}
	if (mAreaId[2] < 0) {
		ToastShowMessage.showToastMessage(AddSchoolActivity.this, Constants.getStringByID(AddSchoolActivity.this, R.string.district_empty));
		break;
	}
	if (TextUtils.isEmpty(mSchool.getText().toString())) {
		ToastShowMessage.showToastMessage(AddSchoolActivity.this, Constants.getStringByID(AddSchoolActivity.this, R.string.school_empty));
		break;
	}
	//不能为空格
	String schoolStr =mSchool.getText().toString();
	if (TextUtils.isEmpty(schoolStr.trim())) {
		ToastShowMessage.showToastMessage(this, Constants.getStringByID(this, R.string.school_cannotbe_blank));
		break;
	}
	
	if(schoolInvachar){
		ToastShowMessage.showToastMessage(AddSchoolActivity.this, Constants.getStringByID(AddSchoolActivity.this, R.string.school_invachar));
		break;
	}
	ConfigureUtil.hideSoftInput(this);
	modifyUserInfo();
	break;
}
		// Tapping the backdrop closes the picker without confirming, so mAreaView keeps the old
		// confirmed text while the working arrays keep whatever was chosen.
		case R.id.area_root:
			mAreaRoot.setVisibility(View.GONE);
			break;
		case R.id.area_province:
			mAreaInfo.setCurrentItem(0);
			setCurrentPage(0);
			break;
		case R.id.area_city:
			mAreaInfo.setCurrentItem(1);
			setCurrentPage(1);
			break;
		case R.id.area_district:
			mAreaInfo.setCurrentItem(2);
			setCurrentPage(2);
			break;
		// Confirms the picker only when all three levels are set, copying the working selection
		// into the confirmed arrays and label.
		case R.id.area_ok:
			if (mAreaId[0] < 0) {
				ToastShowMessage.showToastMessage(AddSchoolActivity.this, Constants.getStringByID(AddSchoolActivity.this, R.string.province_empty));
				break;
			}
			if (mAreaId[1] < 0) {
				ToastShowMessage.showToastMessage(AddSchoolActivity.this, Constants.getStringByID(AddSchoolActivity.this, R.string.city_empty));
				break;
			}
			if (mAreaId[2] < 0) {
				ToastShowMessage.showToastMessage(AddSchoolActivity.this, Constants.getStringByID(AddSchoolActivity.this, R.string.district_empty));
				break;
			}
			for (int i = 0; i < mAreaId.length; i++) {
				mOriginalAreaId[i] = mAreaId[i];
				mOriginalAreaName[i] = mAreaName[i];
			}
			mAreaView.setText(mOriginalAreaName[0] + mOriginalAreaName[1] + mOriginalAreaName[2]);
			mAreaRoot.setVisibility(View.GONE);
			break;
		case R.id.toolback:
			finish();
			break;
		}

	}

	private void saveInfo() {
		// The school is stored by name with database id 0, alongside the working area ids and
		// names, then the whole record is written through saveToByte.
		mUserInfo.setSchInDbId(0);
		mUserInfo.setSchoolStr(mSchool.getText().toString());
		mUserInfo.setDisInDbId(mAreaId[2]);
		mUserInfo.districtString = mAreaName[2];
		mUserInfo.setCityInDbId(mAreaId[1]);
		mUserInfo.setCityStr(mAreaName[1]);
		mUserInfo.setProvInDbId(mAreaId[0]);
		mUserInfo.setProvStr(mAreaName[0]);
		mSaveIcon.saveToByte(mUserInfo, null, null);

	}

	private void sendBroadcast() {
		Intent intent = new Intent();
		// Receivers registered for this action are told the personal info changed.
		intent.setAction("personalInfo_modify");
		sendBroadcast(intent);
	}

	/**
	 * Reuses the existing dialog if one is open; a null title keeps whatever title it had.
	 */
	private void createProgressDialogTitle(String title) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		if (title != null) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			// When the activity is no longer valid the dialog is neither dismissed nor released,
			// and the method returns early.
			if (ConfigureUtil.isActivityValid(this)) {
				mProgressDialog.dismiss();
			} else {
				return;
			}
			mProgressDialog = null;
		}
	}

	private void modifyUserInfo() {
		// The district sent to the server is the working selection, the one the save button
		// checked and saveInfo stores.
		rbCourseInfo.districtId = mAreaId[2];
		// The school goes to the server by name only, with id -1.
		rbCourseInfo.schoolId = -1;
		rbCourseInfo.schoolName = mSchool.getText().toString();
		createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_save_info));
		mPersonalApi.modifyUserCourseInfo(mLocalUserInfo.token, rbCourseInfo, new APIListener() {

			// On an expired token, a screen opened from the guide logs in again through the
			// handler; otherwise tokenInvalid takes over.
			@Override
			public void onTokenInValide() {
				dismissProgressDialog();
				if (mIsFromGuide) {
					Message msg = new Message();
					msg.what = MSG_LOGIN;
					mHandler.sendMessage(msg);
				} else {
					mPersonalApi.tokenInvalid(AddSchoolActivity.this, mProgressDialog);
				}
			}

			@Override
			public void onResult(Object result) {
				// The local save happens only after the server accepted the change; then the
				// dialog closes, a toast and broadcast follow, and mActivity and this screen
				// finish around a 200 ms pause.
				saveInfo();
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(AddSchoolActivity.this, Constants.getStringByID(AddSchoolActivity.this, R.string.modify_success));
				sendBroadcast();
				if (mActivity != null) {
					mActivity.finish();
				}
				try {
					Thread.sleep(200);
				} catch (Exception e) {
					e.printStackTrace();
				}
				finish();
			}

			@Override
			public void onError(Object error) {
				// The server's error object is shown in its string form.
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(AddSchoolActivity.this, error.toString());
			}
		});
	}

	/**
	 * areaTag.type picks the level and areaTag.position indexes that level's stack.
	 */
	public void selectArea(SelectAreaAdapter.AreaTag areaTag) {

		System.out.println("selectArea__areaTag = " + areaTag);
		if (areaTag.type == 0) {
			// A different province rebuilds mCitys from mAllCitys by pid, selects the first city,
			// resets the district to -1 and an empty name, and loads districts for that city; the
			// same province only moves on. Example: province id 11 keeps every cached city with
			// pid 11, sorted, and the first becomes mAreaId[1].
			if (mAreaId[0] != mProvinces.get(areaTag.position).id) {
				mCitys.clear();
				// select city based on above id
				for (int i = 0; i < mAllCitys.size(); i++) {
					if (mAllCitys.get(i).pid == mProvinces.get(areaTag.position).id) {
						mCitys.add(mAllCitys.get(i));
					}
				}
				ConfigureUtil.sortStk(mCitys);
				mAreaId[0] = mProvinces.get(areaTag.position).id;
				mAreaName[0] = mProvinces.get(areaTag.position).name;
				((AreaFragment) mFragments.get(0)).notifyAdapter(-1);
				mAreaId[1] = mCitys.get(0).id;
				mAreaName[1] = mCitys.get(0).name;
				((AreaFragment) mFragments.get(1)).notifyAdapter(0);
				mDistricts.clear();
				mAreaId[2] = -1;
				mAreaName[2] = "";
				((AreaFragment) mFragments.get(2)).notifyAdapter(-1);
				getDistricts(mAreaId[1], -1, true);

			}

			// Advances to the city page either way.
			mAreaInfo.setCurrentItem(1);
		} else if (areaTag.type == 1) {
			// Same pattern one level down: a new city resets the district and reloads it with
			// loading shown on page 2.
			if (mAreaId[1] != mCitys.get(areaTag.position).id) {
				mAreaId[1] = mCitys.get(areaTag.position).id;
				mAreaName[1] = mCitys.get(areaTag.position).name;
				((AreaFragment) mFragments.get(1)).notifyAdapter(-1);
				mDistricts.clear();
				mAreaId[2] = -1;
				mAreaName[2] = "";
				((AreaFragment) mFragments.get(2)).notifyAdapter(-1);
				getDistricts(mAreaId[1], -1, true);
				//加载框
				((AreaFragment) mFragments.get(2)).showLoading(true);
				//错误提示
				((AreaFragment) mFragments.get(2)).showReload(false);
			}
			mAreaInfo.setCurrentItem(2);
		} else {
			// A district is the last level, so it is stored and the page refreshed with no further
			// request.
			mAreaId[2] = mDistricts.get(areaTag.position).id;
			mAreaName[2] = mDistricts.get(areaTag.position).name;
			((AreaFragment) mFragments.get(2)).notifyAdapter(-1);
		}
	}

	public void getDistricts(final int pid, final int level,
			final boolean isDistrict) {

		System.out.println(PRINTTAG + "getDistricts__pid = " + pid + "__level = " + level + "__isDistrict = " + isDistrict);
		// Prints the current call stack to the log to show which caller started the load; nothing
		// is thrown.
		new Exception("getDistricts").printStackTrace();
		// isDistrict decides both the request kind recorded in mCurrentStatus and which pages the
		// callbacks update: page 2 alone, or all three.
		if (isDistrict) {
			mCurrentStatus = GETDISTRICT;

		} else {
			mCurrentStatus = GETPROVINCE;
		}
		mPersonalApi.getDistricts(pid, level, new APIListener() {

			// Token failure counts as a failed load: loading stops and the reload prompt shows on
			// the affected pages.
			@Override
			public void onTokenInValide() {
				mCurrentStatus = GETNULL;
				if (isDistrict) {
					((AreaFragment) mFragments.get(2)).showLoading(false);
					((AreaFragment) mFragments.get(2)).showReload(true);
				} else {
					((AreaFragment) mFragments.get(0)).showLoading(false);
					//错误提示
					((AreaFragment) mFragments.get(0)).showReload(true);
					((AreaFragment) mFragments.get(1)).showLoading(false);
					//错误提示
					((AreaFragment) mFragments.get(1)).showReload(true);
					//加载框
					((AreaFragment) mFragments.get(2)).showLoading(false);
					//错误提示
					((AreaFragment) mFragments.get(2)).showReload(true);
				}
			}

			@Override
			public void onResult(Object result) {
				mCurrentStatus = GETNULL;
				try {
					// If the result is not a JSONObject with a data array, the cast or
					// getJSONArray throws before any list or page changes, and the empty catch
					// below swallows it.
					JSONObject jb = (JSONObject) result;
					JSONArray array = jb.getJSONArray("data");
					if (isDistrict) {
						mDistricts.clear();
						//加载框
						((AreaFragment) mFragments.get(2)).showLoading(false);
						//错误提示
						((AreaFragment) mFragments.get(2)).showReload(false);
					} else {
						//加载框
						((AreaFragment) mFragments.get(0)).showLoading(false);
						//错误提示
						((AreaFragment) mFragments.get(0)).showReload(false);
						((AreaFragment) mFragments.get(1)).showLoading(false);
						//错误提示
						((AreaFragment) mFragments.get(1)).showReload(false);
					}
					// Each entry falls back to -1 for missing numbers and an empty name. In a
					// district load every entry goes to mDistricts; otherwise level 1 goes to
					// mProvinces, level 2 to mAllCitys, and other levels are dropped.
					for (int i = 0; i < array.length(); i++) {
						DistrictInfo districtInfo = new DistrictInfo();
						districtInfo.level = array.optJSONObject(i).optInt("level", -1);
						districtInfo.id = array.optJSONObject(i).optInt("id", -1);
						districtInfo.pid = array.optJSONObject(i).optInt("pid", -1);
						districtInfo.name = array.optJSONObject(i).optString("name",
								"");
						if (isDistrict) {
							mDistricts.add(districtInfo);
							ConfigureUtil.sortStk(mDistricts);
						} else if (districtInfo.level == 1) {
							mProvinces.add(districtInfo);
							ConfigureUtil.sortStk(mProvinces);
						} else if (districtInfo.level == 2) {
							mAllCitys.add(districtInfo);
						}
					}
					// After a full load the first sorted province and its first sorted city become
					// the working selection, and a district load for that city is chained, so one
					// full load fills all three levels when the data has them.
					if (!isDistrict) {
						if (!mProvinces.isEmpty()) {
							mAreaId[0] = mProvinces.get(0).id;
							mAreaName[0] = mProvinces.get(0).name;
							if (!mAllCitys.isEmpty()) {
								mCitys.clear();
								for (int i = 0; i < mAllCitys.size(); i++) {
									if (mAreaId[0] == mAllCitys.get(i).pid) {
										mCitys.add(mAllCitys.get(i));
									}
								}
								ConfigureUtil.sortStk(mCitys);
								if (!mCitys.isEmpty()) {
									mAreaId[1] = mCitys.get(0).id;
									mAreaName[1] = mCitys.get(0).name;
									getDistricts(mAreaId[1], -1, true);
								}
							}
						}
					}
					// The first sorted district becomes the working selection and page 2 marks
					// position 0.
					if (isDistrict) {
						if (!mDistricts.isEmpty()) {
							mAreaId[2] = mDistricts.get(0).id;
							mAreaName[2] = mDistricts.get(0).name;
							((AreaFragment) mFragments.get(2)).notifyAdapter(0);
						}
					}

					System.out.println("mProvinces.length() = " + mProvinces.size() + "mAllCitys.size() = " + mAllCitys.size());
				} catch (Exception e) {
				}

				System.out.println(result.toString());

			}

			@Override
			public void onError(Object error) {
				mCurrentStatus = GETNULL;
				// The error text is parsed as JSON for msg and errno; if it isn't JSON, msg is the
				// whole text and errno stays 0. Example: "timeout" is not JSON, so errno 0 takes
				// the reload branch and the toast reads "timeout".
				String msg = "";
				int errno = 0;
				error.toString();
				try {
					JSONObject jb = new JSONObject(error.toString());
					msg = jb.optString("msg");
					errno = jb.optInt("errno");
				} catch (Exception e) {
					msg = error.toString();
				}
				// Any errno other than 7013 stops loading and shows the reload prompt; 7013 stops
				// loading without one. The toast is shown in both cases.
				if(errno!=7013){
				System.out.println("getDistricts error isDistrict = " + isDistrict);
				if (isDistrict) {
					//加载框
					((AreaFragment) mFragments.get(2)).showLoading(false);
					//错误提示
					((AreaFragment) mFragments.get(2)).showReload(true);
				} else {
					System.out.println("getDistricts error false");
					//加载框
					((AreaFragment) mFragments.get(0)).showLoading(false);
					//错误提示
					((AreaFragment) mFragments.get(0)).showReload(true);
					((AreaFragment) mFragments.get(1)).showLoading(false);
					//错误提示
					((AreaFragment) mFragments.get(1)).showReload(true);
					//加载框
					((AreaFragment) mFragments.get(2)).showLoading(false);
					//错误提示
					((AreaFragment) mFragments.get(2)).showReload(true);
				}
				}else{
					if (isDistrict) {
						//加载框
						((AreaFragment) mFragments.get(2)).showLoading(false);
						//错误提示
						((AreaFragment) mFragments.get(2)).showReload(false);
					} else {
						//加载框
						((AreaFragment) mFragments.get(0)).showLoading(false);
						//错误提示
						((AreaFragment) mFragments.get(0)).showReload(false);
						((AreaFragment) mFragments.get(1)).showLoading(false);
						//错误提示
						((AreaFragment) mFragments.get(1)).showReload(false);
						//加载框
						((AreaFragment) mFragments.get(2)).showLoading(false);
						//错误提示
						((AreaFragment) mFragments.get(2)).showReload(false);
					}
				}
				ToastShowMessage.showToastMessage(AddSchoolActivity.this, msg);

			}
		});
	}

	/**
	 * Serves the prebuilt fragments from mFragments; an out-of-range position falls back to the
	 * province page.
	 */
	class FragmentPagerAdapter extends FragmentStatePagerAdapter {

		public FragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			if (position < mFragments.size()) {
				return mFragments.get(position);
			}
			return mFragments.get(0);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static stacks so the next instance requests fresh area data, and drops the
		// mActivity link; mAreaId and mAreaName keep their values.
		if (mProvinces != null) {
			mProvinces.clear();
		}
		if (mAllCitys != null) {
			mAllCitys.clear();
		}
		if (mCitys != null) {
			mCitys.clear();
		}
		if (mDistricts != null) {
			mDistricts.clear();
		}
		mActivity = null;
	}
}
