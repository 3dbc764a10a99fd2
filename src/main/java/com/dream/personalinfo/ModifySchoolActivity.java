/*
 * Lets the user pick a school by drilling down province, city and district, then choosing from
 * that district's school list, and either saves the choice to the server or hands it back to the
 * caller. Init reads the stored user info and starts one location request. The location callback,
 * or the retry limit, starts the province/city fetch. Its result picks a province and city and
 * starts the district fetch, whose result picks a district and starts the school fetch, and school
 * results reach the handler to become pinyin-sorted rows. The mPre* fields hold the current
 * selection that the cascade, popups, reload button and save path all share, and mLoadFailType
 * tells reload which step to repeat.
 */
package com.dream.personalinfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.ReadboyActivity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.dream.adapter.AddressAdapter;
import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.DistrictInfo;
import com.dream.info.RBCourseInfo;
import com.dream.info.SchoolInfo;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.sortlist.CharacterParser;
import com.dream.personalinfo.sortlist.PinyinComparator;
import com.dream.personalinfo.sortlist.SideBar;
import com.dream.personalinfo.sortlist.SideBar.OnTouchingLetterChangedListener;
import com.dream.personalinfo.sortlist.SortAdapter;
import com.dream.personalinfo.sortlist.SortModel;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.setbarcolor.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")

public class ModifySchoolActivity extends ReadboyActivity implements
OnClickListener,OnItemClickListener{	
	/**
	 * Prefix for the System.out logging in this class.
	 */
	final String PRINTTAG = "com.dream.personalinfo.ModifySchoolActivity__";
	
	/**
	 * Posted only from modifyUserInfo when the token is invalid in the guide flow; the handler
	 * then calls loginBookInfoService.
	 */
	private final int MSG_LOGIN = 256;
	/**
	 * Posted by both getSchool callbacks so the list rebuild and adapter update run in the handler
	 * rather than in the API callback.
	 */
	private final int MSG_REFRESH_SCHOOL = 5632;
	/**
	 * Failure kinds stored in mLoadFailType; onClick's reload_btn case maps each back to the
	 * request that failed.
	 */
	private final int LOAD_PROVINCE_CITY_FAIL = 1;
	private final int LOAD_DISTRICT_FAIL = 2;
	private final int LOAD_SCHOOL_FAIL = 3;
	Handler mHandler;
	Constants mConstants;
	/**
	 * Index 0 is province, 1 city and 2 district; initView fills them in that order and every
	 * other method relies on it.
	 */
	TextView[] mAddress = new TextView[3];
	RelativeLayout mProggressLayout;
	ProgressBar mWaitting;
	RelativeLayout mRoot;
	ImageView mMaskLayer;
	ListView mSchoolList;
	TextView mWaittingNotice;
	RelativeLayout mReloadLayout;
	TextView mReloadNotice;
	private SideBar mSideBar;
	private TextView mDialog;
	SortAdapter mSortAdapter;
	private LocationClient mLocationClient;
	private MyLocationListener mMyLocationListener;;
	/**
	 * -1 until the cascade or a popup makes a choice; these ids and the matching strings below are
	 * the current selection that is saved and passed to AddSchoolActivity.
	 */
	private int mPreProvineID = -1;
	private int mPreCityID = -1;
	private int mPreDistrictID = -1;
	private String mPreProvineStr = "";
	private String mPreCityStr = "";
	private String mPreDistrictStr = "";
	/**
	 * mProvinces holds the level-1 entries and mAllCitys every level-2 entry from the same
	 * response. mCitys is the part of mAllCitys whose pid is the chosen province, and mDistricts
	 * holds the children of the chosen city.
	 */
	Stack<DistrictInfo> mProvinces = new Stack<DistrictInfo>();
	Stack<DistrictInfo> mCitys = new Stack<DistrictInfo>();
	Stack<DistrictInfo> mDistricts = new Stack<DistrictInfo>();
	Stack<DistrictInfo> mAllCitys = new Stack<DistrictInfo>();
	/**
	 * Raw rows of the last school fetch; mSchoolDataList is the sorted list built from them and is
	 * what the list view and positions refer to.
	 */
	Stack<SchoolInfo> mSchoolInfos = new Stack<SchoolInfo>();
	private RBCourseInfo rbCourseInfo;
	/**
	 * Overwritten in initData by the "schooltype" extra, which falls back to the user's stage;
	 * sent with every school request and returned in finish.
	 */
	private int mSchoolType = 1;
	private Intent mIntent;
	/**
	 * True until the first districts response is parsed. It selects the blocking dialog over the
	 * inline progress bar, and on error it decides between LOAD_PROVINCE_CITY_FAIL and
	 * LOAD_DISTRICT_FAIL.
	 */
	private boolean isFirstGetInfo = true;
	/**
	 * -1 means nothing has failed, so the reload button only hides the panel.
	 */
	private int mLoadFailType = -1;
	/**
	 * Passed to setResult in finish; it starts at 0 and becomes RESULT_OK when opened with
	 * "fromoptimize" or after the server accepts the change.
	 */
	private int mResultCode = 0;
	private boolean mIsFromOptimize = false;
	private boolean mIsFromGuide = false;
	/**
	 * Every location callback increments mCurLocationNum before reLocation compares it with this
	 * limit. With a limit of 1, the first callback raises the count to 1, 1 < 1 fails, and the
	 * province load starts without another request.
	 */
	private final int MAXLOCATIONNUM = 1;
	private int mCurLocationNum = 0;
	/**
	 * Filled from a GPS or network fix and used as name hints when the cascade picks entries; ""
	 * means no hint, so the stored user ids decide.
	 */
	private String mCurProvice = "";
	private String mCurCity = "";
	private String mDetailsAddress = "";
	
	private CharacterParser mCharacterParser;
	private List<SortModel> mSchoolDataList = new ArrayList<SortModel>();
	private PinyinComparator mPinyinComparator;
	
	/**
	 * The one address popup; hideProgressBar checks it so the mask layer is not hidden while the
	 * popup is still open.
	 */
	PopupWindow mPW = null;
	
	SaveIcon mSaveIcon;
	UserInfoFromDb mUserInfoFromDb;
	LocalUserInfo mLocalUserInfo;
	PersonalApi mPersonalApi;
	ProgressDialog mProgressDialog;
	UserInfo mUserInfo;
	private AlertDialog mAlertDialog;
	
	/**
	 * Lays the content out under the status bar with dark status icons, loads data, builds views
	 * and starts locating. The parser, comparator and handler are assigned at the end. filledData
	 * and the MSG_REFRESH_SCHOOL branch depend on them, and that branch runs only after the
	 * location callback and two network responses.
	 */
	@SuppressLint("HandlerLeak")
	protected boolean onInit() {
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().addFlags(LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_modify_school);
		initData();	
		initView();	
		initLocation();
		
		mCharacterParser = CharacterParser.getInstance();
		mPinyinComparator = new PinyinComparator();
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				case MSG_LOGIN:
					mPersonalApi.loginBookInfoService(mPersonalApi,mLocalUserInfo);
					break;
				case MSG_REFRESH_SCHOOL:
					
					// Rebuilds the rows from mSchoolInfos, so an empty stack after a failed fetch
					// empties the list as well.
					mSchoolDataList = filledData(mSchoolInfos);
					System.out.println(PRINTTAG + "MSG_REFRESH_SCHOOL__mSchoolDataList.size() = " + 
							mSchoolDataList.size());
					// 根据a-z进行排序源数据
					Collections.sort(mSchoolDataList, mPinyinComparator);
					// Stays 0 when the user's stored schoolId is not in this district, leaving the
					// list at its top; otherwise it is the sorted index of that school.
					int location = 0;
					for(int i = 0; mSchoolDataList != null && i < mSchoolDataList.size(); i ++){
						if(mLocalUserInfo.schoolId == mSchoolDataList.get(i).getId()){
							location = i;
							break;
						}
					}
					// The adapter is created once with rbCourseInfo and afterwards only given the
					// new list, so every later refresh reuses it.
					if(mSortAdapter == null){
						mSortAdapter = new SortAdapter(ModifySchoolActivity.this, 
								mSchoolDataList,rbCourseInfo);
						mSchoolList.setAdapter(mSortAdapter);	
					}else{
						mSortAdapter.notifyDataSetChanged(mSchoolDataList);
					}
					mSchoolList.setSelection(location);
					break;
				}
			}			
		};		
		return true;
	}
	
	@SuppressLint("DefaultLocale")
	private List<SortModel> filledData(Stack<SchoolInfo> data) {
		List<SortModel> sortList = new ArrayList<SortModel>();

		for (int i = 0; i < data.size(); i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(data.get(i).name);
			sortModel.setId(data.get(i).id);
			// 汉字转换成拼音
			String pinyin = mCharacterParser.getSpelling(data.get(i).name);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")){
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}
			sortList.add(sortModel);
		}
		return sortList;

	}
	
	/**
	 * Shows the untitled blocking dialog, which stays up until the first districts response
	 * dismisses it. Then it registers the listener and asks for one fix. Address lookup is enabled
	 * because the callback reads province, city and the address string.
	 */
	private void initLocation(){
		System.out.println(PRINTTAG + "initLocation");
		createProgressDialogTitle(null);
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setProdName("com.dream.personalinfo");
		option.setLocationMode(LocationMode.Hight_Accuracy);	  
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
	
	/**
	 * Retries while fewer callbacks than MAXLOCATIONNUM have arrived; otherwise it gives up on
	 * location and loads provinces and cities with whatever hints are stored, which are "" if no
	 * fix succeeded.
	 */
	private void reLocation(){
		if(mCurLocationNum < MAXLOCATIONNUM){
			mLocationClient.start();
			mLocationClient.requestLocation();	
		}else{
			getDistricts(-1,2,false,"");
		}
	}
	
	/**
	 * Only GPS and network fixes store the province, city and address and start the province/city
	 * load directly; every other result type, offline included, goes through reLocation. The
	 * StringBuffer only feeds the log line at the end.
	 */
	public class MyLocationListener implements BDLocationListener {
		
	    @Override
	    public void onReceiveLocation(BDLocation location) {
	        //Receive Location 
	    	
	    	System.out.println(PRINTTAG + "MyLocationListener__onReceiveLocation");
	    	
	    	// Counted before the type check so that any reLocation call below already sees this
	    	// attempt.
	    	mCurLocationNum ++;
	    	
	        StringBuffer sb = new StringBuffer(256);
	        sb.append("time : ");
	        sb.append(location.getTime());
	        sb.append("\nerror code : ");
	        sb.append(location.getLocType());
	        sb.append("\nlatitude : ");
	        sb.append(location.getLatitude());
	        sb.append("\nlontitude : ");
	        sb.append(location.getLongitude());
	        sb.append("\nradius : ");
	        sb.append(location.getRadius());
	        if (location.getLocType() == BDLocation.TypeGpsLocation){
	        	System.out.println(PRINTTAG + "MyLocationListener__onReceiveLocation__BDLocation.TypeGpsLocation");
	            sb.append("\nspeed : ");
	            sb.append(location.getSpeed());
	            sb.append("\nsatellite : ");
	            sb.append(location.getSatelliteNumber());
	            sb.append("\nheight : ");
	            sb.append(location.getAltitude());
	            sb.append("\ndirection : ");
	            sb.append(location.getDirection());
	            sb.append("\naddr : ");
	            sb.append(location.getAddrStr());
	            sb.append("\naddr_street : ");
	            sb.append(location.getStreet());
	            sb.append("\naddr_street_number : ");
	            sb.append(location.getStreetNumber());
	            sb.append("\ndescribe : ");
	            sb.append("gps定位成功");
	            // If reading the address fails, all three hints are cleared together so a partial
	            // address is never used for matching.
	            try{
	            	mCurProvice = location.getProvince();
	            	mCurCity = location.getCity();
	            	mDetailsAddress = location.getAddrStr();
	            }catch(Exception e){
	            	mCurProvice = "";
	            	mCurCity = "";
	            	mDetailsAddress = "";
	            }
	            getDistricts(-1,2,false,"");
	            
	        } else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
	        	System.out.println(PRINTTAG + "MyLocationListener__onReceiveLocation__BDLocation.TypeNetWorkLocation");
	            sb.append("\naddr : ");
	            sb.append(location.getCity());
	            sb.append("\naddr_code : ");
	            sb.append(location.getCityCode());
	            sb.append("\naddr_prov : ");
	            sb.append(location.getProvince());
	            sb.append("\naddr_detail :");
	            sb.append(location.getAddrStr());
	            sb.append("\naddr_street : ");
	            sb.append(location.getStreet());
	            sb.append("\naddr_street_number : ");
	            sb.append(location.getStreetNumber());
	            sb.append("\noperationers : ");
	            sb.append(location.getOperators());
	            sb.append("\ndescribe : ");
	            sb.append("网络定位成功");
	            
	            try{
	            	mCurProvice = location.getProvince();
	            	mCurCity = location.getCity();
	            	mDetailsAddress = location.getAddrStr();
	            }catch(Exception e){
	            	mCurProvice = "";
	            	mCurCity = "";
	            	mDetailsAddress = "";
	            }
	            getDistricts(-1,2,false,"");
	        } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
	        	System.out.println(PRINTTAG + "MyLocationListener__onReceiveLocation__BDLocation.TypeOffLineLocation");
	            sb.append("\ndescribe : ");
	            sb.append("离线定位成功，离线定位结果也是有效的");
	            reLocation();
	        } else if (location.getLocType() == BDLocation.TypeServerError) {
	        	System.out.println(PRINTTAG + "MyLocationListener__onReceiveLocation__BDLocation.TypeServerError");
	            sb.append("\ndescribe : ");
	            sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
	            reLocation();
	        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
	        	System.out.println(PRINTTAG + "MyLocationListener__onReceiveLocation__BDLocation.TypeNetWorkException");
	            sb.append("\ndescribe : ");
	            sb.append("网络不同导致定位失败，请检查网络是否通畅");
	            reLocation();
	        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
	        	System.out.println(PRINTTAG + "MyLocationListener__onReceiveLocation__BDLocation.TypeCriteriaException");
	            sb.append("\ndescribe : ");
	            sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
	            reLocation();
	        }else{
	        	System.out.println(PRINTTAG + "MyLocationListener__onReceiveLocation__BDLocation.TypeOthers");
	        	reLocation();
	        }	        
	        // Normalised so later readers always get a string; the cascade treats "" as no
	        // location hint.
	        if(mCurProvice == null) { mCurProvice = ""; }
	        if(mCurCity == null) { mCurCity = ""; }
	        if(mDetailsAddress == null) { mDetailsAddress = ""; }
	       
	        Log.i("BaiduLocationApiDem", sb.toString());
	    }
	}
	
	/**
	 * Copies the stored user into rbCourseInfo, the object later sent to the server. Grade is
	 * gradeId + 1, so a stored gradeId of 2 is sent as grade 3. mUserInfo is built from the same
	 * stored info and gets the new selection when a school is picked.
	 */
	private void initData(){
		mConstants = new Constants(this);
		mSaveIcon = new SaveIcon(this);
		mPersonalApi = PersonalApi.getInstance(this);
		mUserInfoFromDb = new UserInfoFromDb(this);
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();
		rbCourseInfo = new RBCourseInfo();
		rbCourseInfo.uid = mLocalUserInfo.uid;
		rbCourseInfo.username = mLocalUserInfo.userName;
		rbCourseInfo.grade = mLocalUserInfo.gradeId + 1;
		rbCourseInfo.stage = mLocalUserInfo.stage;
		rbCourseInfo.schoolId = mLocalUserInfo.schoolId;			
		mUserInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);				
		mIntent = getIntent();
	
		mIsFromGuide = mIntent.getBooleanExtra("isfromguide", false);
		if(mIsFromGuide){
			// This extra window flag is set only when the screen is opened from the guide.
			getWindow().addPrivateFlags(536870912);
		}
		System.out.println(PRINTTAG + "mIsFromGuide = " + mIsFromGuide);
		mIsFromOptimize = mIntent.getBooleanExtra("fromoptimize", false);
		if(mIsFromOptimize){
			mResultCode = RESULT_OK;
		}
		// An absent "schooltype" extra falls back to the user's current stage.
		mSchoolType = mIntent.getIntExtra("schooltype",rbCourseInfo.stage);
		
	}
	
	private void initView(){
		mAddress[0] = (TextView)findViewById(R.id.province);
		mAddress[1] = (TextView)findViewById(R.id.city);
		mAddress[2] = (TextView)findViewById(R.id.district);
		mRoot = (RelativeLayout)findViewById(R.id.root);
		mMaskLayer = (ImageView)findViewById(R.id.mask_layer);
		mProggressLayout = (RelativeLayout)findViewById(R.id.proggress_layout);
		mWaitting = (ProgressBar)findViewById(R.id.waitting);
		mWaitting.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.btn_text1_normal), PorterDuff.Mode.SRC_IN);
		mSchoolList = (ListView)findViewById(R.id.school_list);
		mSchoolList.setOnItemClickListener(this);
		mWaittingNotice = (TextView)findViewById(R.id.waitting_notice);
		
		mReloadLayout = (RelativeLayout)findViewById(R.id.reload_layout);
		mReloadNotice = (TextView)findViewById(R.id.reload_notice);
		
		mSideBar = (SideBar)findViewById(R.id.sidrbar);
		mDialog = (TextView) findViewById(R.id.dialog);
		mSideBar.setTextView(mDialog);
		// Jumps the school list to the first row whose section letter is the touched letter.
		mSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if(mSortAdapter != null){
					// -1 means no school in the current list starts with that letter, so the list
					// is left where it is.
					int position = mSortAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						mSchoolList.setSelection(position);
					}
				}
			}
		});
		
		
	}
	
	/**
	 * Reuses the existing dialog if there is one, and a null title leaves any earlier title in
	 * place. The dialog cannot be cancelled, so it blocks the screen until code dismisses it.
	 */
	private void createProgressDialogTitle(String title){
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(this);
		}
		if(title != null){
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * The reference is nulled so the next createProgressDialogTitle builds a fresh dialog; nothing
	 * happens if the activity is no longer valid.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null
				&& ConfigureUtil.isActivityValid(ModifySchoolActivity.this)) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Works in two modes. With isDistrict false, pid -1 and level 2, one response holds provinces
	 * (level 1) and cities (level 2), and the method picks a province and a city and then calls
	 * itself in district mode. With isDistrict true and pid set to a city id, it fills mDistricts,
	 * picks one and starts the school load. notice is shown only by the inline progress bar.
	 */
	private void getDistricts(int pid,int level,final boolean isDistrict,final String notice){
		if(isFirstGetInfo){
			createProgressDialogTitle(null);
		}else{
			showProgressBar(notice);
		}	
		mPersonalApi.getDistricts(pid,level, new APIListener() {
			
			@Override
			public void onTokenInValide() {
				if(isFirstGetInfo){
					dismissProgressDialog();
				}else{
					hideProgressBar();
				}
			}
			
			@Override
			public void onResult(Object result) {
				JSONObject jb;
				try {
					jb = (JSONObject)result;
					JSONArray array = jb.getJSONArray("data");
					int k = 0;
					// Clears only the stacks this mode refills, so a district load keeps the
					// province and city lists.
					if(isDistrict){
						mDistricts.clear();
					}else{
						mProvinces.clear();
						mAllCitys.clear();
					}
					
					for(k = 0; k < array.length();k ++){
						DistrictInfo districtInfo = new DistrictInfo();
						districtInfo.level = array.optJSONObject(k).optInt("level", -1);
						districtInfo.id = array.optJSONObject(k).optInt("id", -1);
						districtInfo.pid = array.optJSONObject(k).optInt("pid", -1);
						districtInfo.name = array.optJSONObject(k).optString("name", "");
						if(isDistrict){
							mDistricts.add(districtInfo);
							// The stack is re-sorted after each add, so it is sorted once the loop
							// ends.
							ConfigureUtil.sortStk(mDistricts);
						}else{
							if(districtInfo.level == 1){
								mProvinces.add(districtInfo);
								ConfigureUtil.sortStk(mProvinces);
							}else if(districtInfo.level == 2){
								mAllCitys.add(districtInfo);
							}
						}
					}
					
					if(isFirstGetInfo){
						dismissProgressDialog();
					}
					// Cleared only when parsing reaches this point; an exception earlier leaves it
					// true, so the next load still uses the blocking dialog.
					isFirstGetInfo = false;
					
					if(!isDistrict && !mProvinces.isEmpty()){
						System.out.println("!isDistrict && !mProvinces.isEmpty()");
						// A match on the stored provId sets the index but the loop goes on. A
						// located name matching in either direction overrides it and stops the
						// loop. So if the stored id is entry 3 and the located name matches entry
						// 7, entry 7 wins, and if neither matches, entry 0 is used.
						int provinceIndex = 0;
						for(k = 0; k < mProvinces.size();k ++){
							if(mLocalUserInfo.provId == mProvinces.get(k).id){
								provinceIndex = k;
							}
							if(!TextUtils.isEmpty(mCurProvice) && (mProvinces.get(k).name.contains(mCurProvice) || mCurProvice.contains(mProvinces.get(k).name))){
								provinceIndex = k;
								break;
							}
						}						
						mAddress[0].setText(mProvinces.get(provinceIndex).name);
						mPreProvineID = mProvinces.get(provinceIndex).id;
						mPreProvineStr = mProvinces.get(provinceIndex).name;
						System.out.println("!mAllCitys.isEmpty() = " + (!mAllCitys.isEmpty()) + "__mPreProvineID = " + mPreProvineID);
						if(!mAllCitys.isEmpty()){
							
							// Narrows mAllCitys to the chosen province and sorts it before the
							// city is picked the same way as the province.
							mCitys.clear();
							for(k = 0; k < mAllCitys.size();k ++){
								if(mPreProvineID == mAllCitys.get(k).pid){
									mCitys.add(mAllCitys.get(k));
								}
							}
							ConfigureUtil.sortStk(mCitys);
							
							int cityIndex = 0;
							for(k = 0; k < mCitys.size();k ++){
								if(mLocalUserInfo.cityId == mCitys.get(k).id){
									cityIndex = k;
								}
								if(!TextUtils.isEmpty(mCurCity) && (mCitys.get(k).name.contains(mCurCity) || mCurCity.contains(mCitys.get(k).name))){
									cityIndex = k;
									break;
								}
							}

							mAddress[1].setText(mCitys.get(cityIndex).name);
							mPreCityID = mCitys.get(cityIndex).id;
							mPreCityStr = mCitys.get(cityIndex).name;
							// Chains the district load, whose response comes back into this same
							// listener code with isDistrict true.
							getDistricts(mPreCityID,-1,true,Constants.getStringByID(
									ModifySchoolActivity.this, R.string.waitting_load_district));
						}
					}
					
					if(isDistrict && !mDistricts.isEmpty()){
						int districtIndex = 0;
						for(k = 0;k< mDistricts.size();k ++){
							if(mLocalUserInfo.districtId == mDistricts.get(k).id){
								districtIndex = k;
								
							}
							// Unlike the province and city, a district is matched only by the
							// detailed address containing its name, not the other way round.
							if(!TextUtils.isEmpty(mDetailsAddress) && mDetailsAddress.contains(mDistricts.get(k).name)){
								districtIndex = k;
								break;
							}
						}

						mAddress[2].setText(mDistricts.get(districtIndex).name);
						mPreDistrictID = mDistricts.get(districtIndex).id;
						mPreDistrictStr = mDistricts.get(districtIndex).name;

						// Schools are requested by district alone; -1 is passed for province and
						// city.
						getSchool(-1, -1,mPreDistrictID,mSchoolType,Constants.getStringByID(
								ModifySchoolActivity.this, R.string.waitting_load_school));
					
					}
					
					System.out.println("mProvinces.length() = " + mProvinces.size() + 
							"mAllCitys.size() = " + mAllCitys.size());
				} catch (Exception e) {
					// A parse failure only closes the dialog; no reload panel is shown and
					// mLoadFailType is left unchanged.
					dismissProgressDialog();
				}

				
				System.out.println(result.toString());
			}
			
			@Override
			public void onError(Object e) {
				// Before the first success this records a province/city failure. Later it records
				// a district failure, blanks the district text and empties the school list so
				// schools of the previous district are not shown.
				if(isFirstGetInfo){
					dismissProgressDialog();
					mLoadFailType = LOAD_PROVINCE_CITY_FAIL;
				}else{
					hideProgressBar();
					mLoadFailType = LOAD_DISTRICT_FAIL;
					mAddress[2].setText("");
					mSchoolInfos.clear();
					mSchoolDataList.clear();
					if(mSortAdapter != null){
						mSortAdapter.notifyDataSetChanged(mSchoolDataList);
					}
				}
				System.out.println("getDistricts error");
				JSONObject jb;
				String errmsg;
				int errorno;
				// The error's string form is read as JSON with "msg" and "errno". If it is not
				// JSON, the whole string becomes the toast and errno is 0.
				try {
					jb = new JSONObject(e.toString());
					errmsg = jb.optString("msg");
					errorno = jb.optInt("errno");
					
				} catch (Exception ee) {
					errmsg = e.toString();
					errorno = 0;
				}
				
				// An errno of 7013 gets only the toast and no reload panel.
				if(errorno!=7013)
					showReloadLayout();
				ToastShowMessage.showToastMessage(ModifySchoolActivity.this, errmsg);
			}
		});
	}
	
	/**
	 * Shows the mask and the inline progress panel with the given notice.
	 */
	private void showProgressBar(String notice){
		mMaskLayer.setVisibility(View.VISIBLE);
		mProggressLayout.setVisibility(View.VISIBLE);
		mWaittingNotice.setText(notice);
	}
	
	/**
	 * Together with the popup's dismiss listener, this hides the mask only when neither the popup
	 * nor the progress panel is showing.
	 */
	private void hideProgressBar(){
		if(mPW == null || (mPW != null && !mPW.isShowing())){
			mMaskLayer.setVisibility(View.GONE);
		}
		mProggressLayout.setVisibility(View.GONE);
		
	}
	
	/**
	 * Picks the notice from mLoadFailType and also checks the network. When offline it shows a
	 * toast and, in the guide flow, calls ConfigureUtil.setNetwork.
	 */
	private void showReloadLayout(){
		System.out.println("showReloadLayout");
		mReloadLayout.setVisibility(View.VISIBLE);	
		
		if(mLoadFailType == LOAD_PROVINCE_CITY_FAIL || mLoadFailType == LOAD_DISTRICT_FAIL){
			mReloadNotice.setText(Constants.getStringByID(this, R.string.load_district_fail));
		}else if(mLoadFailType == LOAD_SCHOOL_FAIL){
			mReloadNotice.setText(Constants.getStringByID(this, R.string.load_school_fail));
		}
		
		
		if(!ConfigureUtil.checkNetworkConnection(ModifySchoolActivity.this, mConstants.WIFITIPS1)){
			ToastShowMessage.showToastMessage(ModifySchoolActivity.this, mConstants.WIFITIPS1);
			if(mIsFromGuide){
				ConfigureUtil.setNetwork(ModifySchoolActivity.this);
			}
		}
		
	}
	
	private void hideReloadLayout(){
		mReloadLayout.setVisibility(View.GONE);	
	}
	
	/**
	 * Shows the progress panel and fetches the schools for the given ids and type. A result
	 * replaces mSchoolInfos and posts MSG_REFRESH_SCHOOL.
	 */
	private void getSchool(int provinceID,int cityID,int districtID,int type,String notice){
		
		showProgressBar(notice);
		mPersonalApi.getSchoolList(provinceID, cityID, districtID, type, new APIListener() {
			
			@Override
			public void onTokenInValide() {
				hideProgressBar();
			}
			
			@Override
			public void onResult(Object result) {
				System.out.println(PRINTTAG + "getSchool__onResult__result = " + result.toString());
				hideProgressBar();
				JSONObject jb;
				try {
					jb = (JSONObject)result;
					JSONArray array = jb.getJSONArray("data");	
					int k = 0;
					// Both school stores are emptied before refilling, so the stack holds only
					// this response.
					mSchoolInfos.clear();
					mSchoolDataList.clear();
					for(k = 0; k< array.length();k ++){
						SchoolInfo schoolInfo = new SchoolInfo();
						
						schoolInfo.id = array.optJSONObject(k).optInt("id", -1);
						schoolInfo.cityID = array.optJSONObject(k).optInt("city_id", -1);
						schoolInfo.provinceID = array.optJSONObject(k).optInt("province_id", -1);
						schoolInfo.districtID = array.optJSONObject(k).optInt("district_id", -1);
						schoolInfo.type = array.optJSONObject(k).optInt("type", -1);
						schoolInfo.name = array.optJSONObject(k).optString("name", "");
						mSchoolInfos.add(schoolInfo);					
					}	
					
					Message vM = new Message();
					vM.what = MSG_REFRESH_SCHOOL;
					mHandler.sendMessage(vM);
				} catch (Exception e) {
					
				}				
			}
			
			@Override
			public void onError(Object e) {
				System.out.println(PRINTTAG + "getSchool__onError__e" + e.toString());
				// On error the lists are emptied and a refresh is still posted, so the list shows
				// nothing rather than the previous district's schools.
				mSchoolInfos.clear();
				mSchoolDataList.clear();
				Message vM = new Message();
				vM.what = MSG_REFRESH_SCHOOL;
				mHandler.sendMessage(vM);
				
				hideProgressBar();
				System.out.println("getSchool error");
				JSONObject jb = null;
				try {
					System.out.println(PRINTTAG + "getSchool__onError__e.toString() = " + e.toString());
					jb = new JSONObject(e.toString());				
				} catch (Exception ee) {
					
				}
				System.out.println(PRINTTAG + "getSchool__onError__jb = " + jb);
				// With a JSON error, "msg" is shown if present and the raw text otherwise, and
				// errno 7013 skips the reload panel. A non-JSON error always shows the raw text
				// and the reload panel.
				if(jb != null){
					String errmsg = jb.optString("msg", null);
					int errorno = jb.optInt("errno", 0); 
					if(errmsg != null){
						ToastShowMessage.showToastMessage(ModifySchoolActivity.this, errmsg);
					}else{
						ToastShowMessage.showToastMessage(ModifySchoolActivity.this, e.toString());
					}
					if(errorno != 7013){
						mLoadFailType = LOAD_SCHOOL_FAIL;
						System.out.println(PRINTTAG + "getSchool__onError__showReloadLayout1");
						showReloadLayout();
					}
					
				}else{
					ToastShowMessage.showToastMessage(ModifySchoolActivity.this, e.toString());
					mLoadFailType = LOAD_SCHOOL_FAIL;
					System.out.println(PRINTTAG + "getSchool__onError__showReloadLayout2");
					showReloadLayout();
				}
			}
		});
	}
	
	
	/**
	 * Puts the selection into the launching intent and sets the result only when
	 * rbCourseInfo.schoolName is non-null, which the school-pick paths set. The region extras come
	 * from mUserInfo, filled at pick time.
	 */
	@Override
	public void finish() {
		if(mIntent != null && rbCourseInfo.schoolName != null){
			mIntent.putExtra("school", rbCourseInfo.schoolName);
	        mIntent.putExtra("schoolid", rbCourseInfo.schoolId);        
	        mIntent.putExtra("schooltype", mSchoolType);
	        mIntent.putExtra("districtstr", mUserInfo.districtString);
	        mIntent.putExtra("districtid", mUserInfo.getDisInDbId());
	        mIntent.putExtra("citystr", mUserInfo.getCityStr());
	        mIntent.putExtra("cityid", mUserInfo.getCityInDbId());
	        mIntent.putExtra("provincestr", mUserInfo.getProvStr());
	        mIntent.putExtra("provinceid", mUserInfo.getProvInDbId());
			setResult(mResultCode, mIntent);
		}		 
		super.finish();
		
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}
	
	/**
	 * Shows the list for one level below the view v. The larger layout is used for more than 7
	 * entries. The initial scroll is the index of the current id for the tag, or 0 if it is
	 * absent. A row tap goes to onItemClick, which dispatches on the row view's tag.
	 */
	private void createPopupwindow(View v,Stack<DistrictInfo> districtInfos,String tag){
		mPW = null;
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View pView;
		System.out.println("districtInfos.size() = " + districtInfos.size());
		if(districtInfos.size() > 7){
			pView = layoutInflater.inflate(R.layout.popupwindow_address,mRoot,false);
		}else{
			pView = layoutInflater.inflate(R.layout.popupwindow_address1,mRoot,false);
		}
		int selection = 0;
		int id;
		if(tag.equals("province")){
			id = mPreProvineID;
		}else if(tag.equals("city")){
			id = mPreCityID;
		}else{
			id = mPreDistrictID;
		}
		for(int i = 0;i < districtInfos.size();i ++){
			if(districtInfos.get(i).id == id){
				selection = i;
				break;
			}
		}
		System.out.println(PRINTTAG + "createPopupwindow__selection = " + selection);
		AddressAdapter adapter = new AddressAdapter(ModifySchoolActivity.this,districtInfos,tag,id);
		ListView listView = (ListView)pView.findViewById(R.id.addressList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(ModifySchoolActivity.this);
		listView.setSelection(selection);
		mPW = new PopupWindow(pView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        // A background drawable is set so the focusable PopupWindow can be dismissed by touching
        // outside it.
        mPW.setBackgroundDrawable(new BitmapDrawable());	
        mPW.showAsDropDown(v,0,1);
        mMaskLayer.setVisibility(View.VISIBLE);
        // Hides the mask only if no load is in progress; otherwise hideProgressBar hides it later.
        mPW.setOnDismissListener(new OnDismissListener() {
			
        	@Override
			public void onDismiss() {
				if(mProggressLayout.getVisibility() == View.GONE){
					mMaskLayer.setVisibility(View.GONE);
				}
			}
		});
	}
	
	/**
	 * Built once and reused; if it is already showing, nothing is done.
	 */
	public void showFeedbackDialog(){

		if(mAlertDialog != null){
			if(mAlertDialog.isShowing()){
				return;
			}		
		}else{
			mAlertDialog = new AlertDialog.Builder(this)
			.setMessage(R.string.feedback)
			.setCancelable(true)
			.create();
		}
		
		mAlertDialog.show();
	}
	
	/**
	 * Address taps open a popup only when that level's list has entries.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.activity_back:
			finish();
			break;
		case R.id.province:
			if(!mProvinces.isEmpty())
				createPopupwindow(mAddress[0],mProvinces,"province");			
			break;
		case R.id.city:
			if(!mCitys.isEmpty())
				createPopupwindow(mAddress[0],mCitys,"city");			
			break;
		case R.id.district:
			if(!mDistricts.isEmpty())
				createPopupwindow(mAddress[0],mDistricts,"district");			
			break;
		case R.id.feedback:
			Intent intent = new Intent();
			intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.AddSchoolActivity");
			// Hands the current lists, ids and names to AddSchoolActivity through its static
			// fields, not intent extras, and stores this activity there too.
			AddSchoolActivity.mProvinces.clear();
			AddSchoolActivity.mProvinces.addAll(mProvinces);
			AddSchoolActivity.mAllCitys.clear();
			AddSchoolActivity.mAllCitys.addAll(mAllCitys);
			AddSchoolActivity.mCitys.clear();
			AddSchoolActivity.mCitys.addAll(mCitys);
			AddSchoolActivity.mDistricts.clear();
			AddSchoolActivity.mDistricts.addAll(mDistricts);
			AddSchoolActivity.mAreaId[0] = mPreProvineID;
			AddSchoolActivity.mAreaId[1] = mPreCityID;
			AddSchoolActivity.mAreaId[2] = mPreDistrictID;
			AddSchoolActivity.mAreaName[0] = mPreProvineStr;
			AddSchoolActivity.mAreaName[1] = mPreCityStr;
			AddSchoolActivity.mAreaName[2] = mPreDistrictStr;
			AddSchoolActivity.mActivity = this;
			this.launchForResult(intent,RESULT_OK);
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			
			break;
		case R.id.reload_btn:
			// Repeats only the step that failed, using the current selection ids.
			hideReloadLayout();
			if(mLoadFailType == LOAD_PROVINCE_CITY_FAIL){
				getDistricts(-1,2,false,"");
			}else if(mLoadFailType == LOAD_DISTRICT_FAIL){
				getDistricts(mPreCityID,-1,true,Constants.getStringByID(
						ModifySchoolActivity.this, R.string.waitting_load_district));
			}else if(mLoadFailType == LOAD_SCHOOL_FAIL){
				getSchool(-1, -1,mPreDistrictID,mSchoolType,Constants.getStringByID(
						ModifySchoolActivity.this, R.string.waitting_load_school));
			}		
			break;
		}
	}
	
	/**
	 * Saves mUserInfo through SaveIcon; it is called only after the server accepts the change.
	 */
	private void saveInfo(){
		mSaveIcon.saveToByte(mUserInfo, null, null);
	}
	
	/**
	 * Broadcasts the "personalInfo_modify" action after a successful save.
	 */
	private void sendBroadcast(){
		Intent intent = new Intent();
		intent.setAction("personalInfo_modify");
		sendBroadcast(intent);
	}
	
	
	/**
	 * Sends rbCourseInfo with the stored token under a titled blocking dialog.
	 */
	private void modifyUserInfo(){
		
		createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_save_info));
		mPersonalApi.modifyUserCourseInfo(mLocalUserInfo.token, rbCourseInfo, new APIListener() {
			
			@Override
			public void onTokenInValide() {
				dismissProgressDialog();
				if (mIsFromGuide) {
					Message vM = new Message();
					vM.what = MSG_LOGIN;
					mHandler.sendMessage(vM);
				} else {
					mPersonalApi.tokenInvalid(ModifySchoolActivity.this,
							mProgressDialog);
				}
			}
			
			@Override
			public void onResult(Object result) {
				// The result code is set before finish so that finish returns RESULT_OK; saving
				// and the broadcast run before the screen closes.
				mResultCode = RESULT_OK;
				saveInfo();
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(ModifySchoolActivity.this,
						Constants.getStringByID(ModifySchoolActivity.this, R.string.modify_success));
				sendBroadcast();
				finish();
			}
			
			@Override
			public void onError(Object e) {
				// Restores the stored schoolId and refreshes the list, whose adapter holds
				// rbCourseInfo, so the failed pick is undone in memory.
				rbCourseInfo.schoolId = mLocalUserInfo.schoolId;
				mSortAdapter.notifyDataSetChanged(mSchoolDataList);
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(ModifySchoolActivity.this, e.toString());
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		System.out.println("position = " + position + "__tag = " + view.getTag());
		if((view.getTag().equals("province") || view.getTag().equals("province")
				|| view.getTag().equals("city") || view.getTag().equals("school")) && 
				!ConfigureUtil.checkNetworkConnection(ModifySchoolActivity.this, mConstants.WIFITIPS1)){
			
			ToastShowMessage.showToastMessage(ModifySchoolActivity.this, mConstants.WIFITIPS1);
			if(mIsFromGuide){
				ConfigureUtil.setNetwork(ModifySchoolActivity.this);
			}
			 
		}else if(view.getTag().equals("province")){
			// Picking the same province only closes the popup. A new province refilters the
			// cities, clears the districts and selects the first city, whose districts are then
			// loaded.
			mPW.dismiss();	
			if(mPreProvineID != mProvinces.get(position).id){
				mPreProvineID = mProvinces.get(position).id;
				mPreProvineStr = mProvinces.get(position).name;
				mCitys.clear();
				for(int i = 0;i< mAllCitys.size();i ++){
					if(mAllCitys.get(i).pid == mProvinces.get(position).id){
						mCitys.add(mAllCitys.get(i));					
					}
				}
				ConfigureUtil.sortStk(mCitys);
				
				mAddress[0].setText(mProvinces.get(position).name);
				mDistricts.clear();
				mAddress[2].setText("");
				hideReloadLayout();
				
				if(!mCitys.isEmpty()){
					mAddress[1].setText(mCitys.get(0).name);
					mPreCityID = mCitys.get(0).id;
					mPreCityStr = mCitys.get(0).name;
					getDistricts(mCitys.get(0).id,-1,true,Constants.getStringByID(
							ModifySchoolActivity.this, R.string.waitting_load_district));
				}
			}
			
		}else if(view.getTag().equals("city")){
			// A new city clears the district text and list and loads that city's districts;
			// picking the same city changes nothing.
			mPW.dismiss();
			if(mPreCityID != mCitys.get(position).id){
				mPreCityID = mCitys.get(position).id;
				mPreCityStr = mCitys.get(position).name;
				mAddress[1].setText(mCitys.get(position).name);
				mDistricts.clear();
				mAddress[2].setText("");
				hideReloadLayout();
				getDistricts(mCitys.get(position).id,-1,true,Constants.getStringByID(
						ModifySchoolActivity.this, R.string.waitting_load_district));
			}
			
		}else if(view.getTag().equals("district")){
			mPW.dismiss();
			// A new district loads its schools with the current school type.
			if(mPreDistrictID != mDistricts.get(position).id){
				mPreDistrictID = mDistricts.get(position).id;
				mPreDistrictStr = mDistricts.get(position).name;			
				mAddress[2].setText(mDistricts.get(position).name);
				hideReloadLayout();
				getSchool(-1, -1,mPreDistrictID,mSchoolType,Constants.getStringByID(
						ModifySchoolActivity.this, R.string.waitting_load_school));
			}
		}else if(view.getTag().equals("school")){
			// the list shows the sorted school data, so the position refers to it
			mUserInfo.setSchInDbId(mSchoolDataList.get(position).getId());
			mUserInfo.setSchoolStr(mSchoolDataList.get(position).getName());
			mUserInfo.setDisInDbId(mPreDistrictID);
			mUserInfo.districtString = mPreDistrictStr;
			mUserInfo.setCityInDbId(mPreCityID);
			mUserInfo.setCityStr(mPreCityStr);
			mUserInfo.setProvInDbId(mPreProvineID);
			mUserInfo.setProvStr(mPreProvineStr);
			rbCourseInfo.schoolId = mSchoolDataList.get(position).getId();
			rbCourseInfo.schoolName = mSchoolDataList.get(position).getName();
			mSortAdapter.notifyDataSetChanged(mSchoolDataList);
			// When opened with "fromoptimize", the pick is returned through finish without a
			// server call; otherwise it is sent to the server first.
			if(mIsFromOptimize){
				finish();
			}else{
				modifyUserInfo();
			}
		}		
	}
	
	/**
	 * Runs the same steps as the school branch of onItemClick for a position in the sorted school
	 * list.
	 */
	public void modifySchool(int position) {
		mUserInfo.setSchInDbId(mSchoolDataList.get(position).getId());
		mUserInfo.setSchoolStr(mSchoolDataList.get(position).getName());
		mUserInfo.setDisInDbId(mPreDistrictID);
		mUserInfo.districtString = mPreDistrictStr;
		mUserInfo.setCityInDbId(mPreCityID);
		mUserInfo.setCityStr(mPreCityStr);
		mUserInfo.setProvInDbId(mPreProvineID);
		mUserInfo.setProvStr(mPreProvineStr);
		rbCourseInfo.schoolId = mSchoolDataList.get(position).getId();
		rbCourseInfo.schoolName =mSchoolDataList.get(position).getName();
		mSortAdapter.notifyDataSetChanged(mSchoolDataList);
		if (mIsFromOptimize) {
			finish();
		} else {
			modifyUserInfo();
		}
	}
	
	/**
	 * Stops the location client and drops it so no further location callbacks arrive.
	 */
	public void onExit(){
		if(mLocationClient != null){
			mLocationClient.stop();	
			mLocationClient = null;
		}
		
	}
	
	/**
	 * From KitKat on, makes the status and navigation bars translucent and tints them with the
	 * app's colours.
	 */
	@SuppressLint("InlinedApi")
	private void setBarColor(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//状态栏透明
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);//虚拟导航键透明
			SystemBarTintManager tintManager = new SystemBarTintManager(this); 
			tintManager.setStatusBarTintEnabled(true); 
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_background)); //设置状态栏颜色  
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setNavigationBarTintColor(getResources().getColor(R.color.navigation_background));//设置导航栏颜色 
		}
	}

}
