/*
 * Lets the user pick a birthday on three scrolling wheels (year, month and day), shows the
 * matching constellation, and uploads the choice. onInit loads the stored profile through
 * initData, sets the wheels from the stored date, and hooks listeners that rebuild the month and
 * day lists whenever an earlier wheel changes, so that in the current year and month the lists
 * stop at today. Tapping save runs modifyInfo, which copies the wheel values into mUser and sends
 * them with PersonalApi. Only after the server replies are the same fields saved locally, a change
 * broadcast sent and the screen closed with RESULT_OK. The year, month and day fields hold the
 * current selections without their unit suffix and are shared by all three listeners.
 */
package com.dream.personalinfo;

import android.app.ProgressDialog;
import android.app.ReadboyActivity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.netapi.rbUser;
import com.dream.personalinfo.timepicker.DatePackerUtil;
import com.dream.personalinfo.timepicker.LoopListener;
import com.dream.personalinfo.timepicker.LoopView;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.SaveIcon;

import java.util.Calendar;
import java.util.List;

public class ModifyBirthdayActivity extends ReadboyActivity implements View.OnClickListener{
	/**
	 * Prefix for the System.out debug lines printed while parsing the stored month and day.
	 */
	public final String PRINTTAG = "ModifyBirthdayActivity__";
	
	LoopView mBirthdayYear;
	LoopView mBirthdayMonth;
	LoopView mBirthdayDay;
	UserInfoFromDb mUserInfoFromDb;
	LocalUserInfo mLocalUserInfo;
	SaveIcon mSaveIcon;
	UserInfo mUserInfo;
	
	/**
	 * Entries are wheel labels with a trailing unit character; getCurrentData and the listeners
	 * strip it to get the number.
	 */
	private List<String> listYear;
	private List<String> listMonth;
	private List<String> listDay;
    /**
     * Current year selection as plain digits, e.g. "2010"; read by the leap-year checks in every
     * listener.
     */
    private String year;
    private String month;
    private String day;
	
	TextView mSave;
	TextView mConstellation;
	
	PersonalApi mPersonalApi;
	rbUser mUser;
	
	ProgressDialog mProgressDialog;
	/**
	 * Set to true and never changed in this class, so a successful save always closes the screen.
	 */
	private boolean isNeedExit = true;
	Constants mConstants;
	private Intent mIntent;
    /**
     * Returned to the caller by finish(); it becomes RESULT_OK only inside the success callback of
     * modifyInfo.
     */
    private int mResultCode=RESULT_CANCELED;
	
	@Override
	protected boolean onInit() {
		// Lays content out under the status bar and switches the status bar icons to the dark
		// style that suits a light background.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_modify_birthday);
		// Must run before anything below, because mLocalUserInfo, mUser and mConstants are first
		// assigned there.
		initData();
		
		((TextView)findViewById(R.id.top_title)).setText(R.string.birthday1);
    	mSave = ((TextView)findViewById(R.id.save));
    	mSave.setVisibility(View.VISIBLE);
    	
		mConstellation = ((TextView)findViewById(R.id.constellation));
		// Uses the stored strings as they are, e.g. "07" and "15"; if either is empty,
		// setConstellation shows its fixed fallback text.
		setConstellation(mLocalUserInfo.mBirthdayMonth, mLocalUserInfo.mBirthdayDay);
		
    	mBirthdayYear = ((LoopView)findViewById(R.id.birthday_year));
    	listYear = DatePackerUtil.getBirthYearList();
    	mBirthdayYear.setList(listYear);
    	mBirthdayYear.setNotLoop();
    	
    	Calendar c = Calendar.getInstance();
    	int currentYear = 0, currentMonth = 0;
    	
    	if (!TextUtils.isEmpty(mLocalUserInfo.mBirthdayYear)) {
			try {
				// A birth year that cannot be parsed leaves currentYear at 0, which matches no
				// wheel label and so falls through to the last year below.
				currentYear = Integer.parseInt(mLocalUserInfo.mBirthdayYear);
			} catch (Exception e) {
			}
		}else {
			// no stored birth year: estimate it from the grade (school starts at 6)
			currentYear = c.get(Calendar.YEAR) - mLocalUserInfo.gradeId - 6;
		}
    	
    	boolean found = false;
    	for (int i = 0; i < listYear.size(); i++) {
			// Labels are compared as the number plus the year suffix, e.g. 2010 becomes the year
			// digits followed by that character.
			if (listYear.get(i).equals(currentYear+"年")) {
				mBirthdayYear.setCurrentItem(i);
				found = true;
				currentYear = getCurrentData(listYear, i);
				break;
			}
		}
    	
    	// When the stored or estimated year is not in the list, the last entry is selected and
    	// currentYear is taken from that entry.
    	if (!found) {
			mBirthdayYear.setCurrentItem(listYear.size()-1);
			currentYear = getCurrentData(listYear, listYear.size()-1);
		}
    	
    	this.year = currentYear + "";
    	
    	mBirthdayMonth = ((LoopView)findViewById(R.id.birthday_month));
    	// Calendar.MONTH is zero-based, so in March it returns 2 and the month list is capped at 3
    	// for the current year; any other year gets all 12 months.
    	if (currentYear == c.get(Calendar.YEAR)) {
    		listMonth = DatePackerUtil.getBirthMonthList(c.get(Calendar.MONTH) + 1);
		}else {
			listMonth = DatePackerUtil.getBirthMonthList(12);
		}
		
    	String numberString = null;
    	int monthCurrentInt = 0;
    	if (!TextUtils.isEmpty(mLocalUserInfo.mBirthdayMonth)) {
			try {
				// Strips one leading zero, so "07" becomes "7" and "12" stays "12"; a missing or
				// bad month leaves monthCurrentInt at 0, which matches no label.
				if (mLocalUserInfo.mBirthdayMonth.startsWith("0")) {
					numberString = mLocalUserInfo.mBirthdayMonth.substring(1, mLocalUserInfo.mBirthdayMonth.length());
				} else {
					numberString = mLocalUserInfo.mBirthdayMonth.substring(0, mLocalUserInfo.mBirthdayMonth.length());
				}
				
				System.out.println(PRINTTAG + "monthString = " + numberString);
				monthCurrentInt = Integer.parseInt(numberString);
			} catch (Exception e) {
			}
		}
    	
    	found = false;
		for (int i = 0; i < listMonth.size(); i++) {
			if (listMonth.get(i).equals(monthCurrentInt + "月")) {
				mBirthdayMonth.setCurrentItem(i);
				found = true;
				currentMonth = getCurrentData(listMonth, i);
				break;
			}
		}
		
		// A month that matches no label (including 0) selects the first entry, and currentMonth is
		// read from it.
		if (!found) {
			mBirthdayMonth.setCurrentItem(0);
			currentMonth = getCurrentData(listMonth, 0);
		}
		
    	// The selection is set before the list in this method; the list is then attached and
    	// looping is turned off.
    	mBirthdayMonth.setList(listMonth);
    	mBirthdayMonth.setNotLoop();
    	
    	mBirthdayDay = ((LoopView)findViewById(R.id.birthday_day));
    	// month now holds digits with no leading zero, so the equals checks below compare against
    	// "1" to "12".
    	month = currentMonth + "";
    	System.out.println("oncreate__" + "month = " + month + "__currentMonth = " + currentMonth + "__c.get(Calendar.MONTH) = " + c.get(Calendar.MONTH) 
    			+ "__month.equals = " + month.equals("2")
    			+ "__year = " + year);
    	
    	if (TextUtils.isEmpty(year)) {
    		year = String.valueOf(currentYear);
		}
    	
    	// The number of days follows the month: February has 29 or 28 depending on
    	// DatePackerUtil.isLeapYear, and other months have 31 or 30. In the current year and month
    	// the list stops at today, so no future day can be chosen.
    	if (month.equals("2")) {
    		System.out.println("oncreate__" + "month " + 2);
			if (!TextUtils.isEmpty(year) && DatePackerUtil.isLeapYear(year)) {
				// Example: on the 10th of February in a leap year, with February of this year
				// selected, the list gets 10 entries instead of 29.
				if (currentYear == c.get(Calendar.YEAR) && currentMonth == c.get(Calendar.MONTH) + 1) {
					listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
				}else {
					listDay = DatePackerUtil.getBirthDayList(29);
				}
				
				mBirthdayDay.setList(listDay);
				System.out.println("oncreate__" + "month = " + month + "__currentMonth = " + currentMonth + "__listDay1 = " + listDay);
			}else if (!TextUtils.isEmpty(year) && !DatePackerUtil.isLeapYear(year)) {
				if (currentYear == c.get(Calendar.YEAR) && currentMonth == c.get(Calendar.MONTH) + 1) {
					listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
				}else {
					listDay = DatePackerUtil.getBirthDayList(28);
				}
				
				mBirthdayDay.setList(listDay);
				System.out.println("oncreate__" + "month = " + month + "__currentMonth = " + currentMonth + "__listDay2 = " + listDay);
			}
		}else if (month.equals("1") || month.equals("3") || month.equals("5") || month.equals("7") || month.equals("8") || month.equals("10") || month.equals("12")) {
			if (currentYear == c.get(Calendar.YEAR) && currentMonth == c.get(Calendar.MONTH) + 1) {
				listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
			}else {
				listDay = DatePackerUtil.getBirthDayList(31);
			}
			
			mBirthdayDay.setList(listDay);
		}else if (month.equals("4") || month.equals("6") || month.equals("9") || month.equals("11")) {
			if (currentYear == c.get(Calendar.YEAR) && currentMonth == c.get(Calendar.MONTH) + 1) {
				listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
			}else {
				listDay = DatePackerUtil.getBirthDayList(30);
			}
			
			mBirthdayDay.setList(listDay);
		}
    	
    	int dayCurrentInt = 0;
    	// Parsed the same way as the month: "05" becomes 5, and missing or bad text leaves 0,
    	// which matches no day label.
    	if (!TextUtils.isEmpty(mLocalUserInfo.mBirthdayDay)) {
			try {
				if (mLocalUserInfo.mBirthdayDay.startsWith("0")) {
					// numberString is reused here to hold the day text.
					numberString = mLocalUserInfo.mBirthdayDay.substring(1, mLocalUserInfo.mBirthdayDay.length());
				} else {
					numberString = mLocalUserInfo.mBirthdayDay.substring(0, mLocalUserInfo.mBirthdayDay.length());
				}
				
				System.out.println(PRINTTAG + "dayString = " + numberString);
				dayCurrentInt = Integer.parseInt(numberString);
			} catch (Exception e) {
			}
		}
    	
    	found = false;
    	for (int i = 0; i < listDay.size(); i++) {
			if (listDay.get(i).equals(dayCurrentInt + "日")) {
				mBirthdayDay.setCurrentItem(i);
				found = true;
				break;
			}
		}
    	
    	// A stored day beyond the rebuilt list, e.g. the 31st after the month fell back to one
    	// with 30 days, selects the first day.
    	if (!found) {
    		mBirthdayDay.setCurrentItem(0);
		}
    	
    	mBirthdayDay.setList(listDay);
    	mBirthdayDay.setNotLoop();
    	// Seeds the day field from the wheel's selection so the day listener's empty check sees a
    	// value.
    	day = mBirthdayDay.getCurrentData() + "";
    	
    	mBirthdayYear.setListener(new LoopListener() {
			
			@Override
			public void onItemSelect(int item) {
				// item indexes listYear, so listYear must still be the list given to the year
				// wheel.
				String select_item = listYear.get(item);
				
				if (TextUtils.isEmpty(year)) {
					year = "1990";
					
				}else {
					// Keeps only the digits of the label, e.g. the label for 2012 becomes "2012"
					// for isLeapYear.
					year = select_item.replace("年", "");
				}
				
				Calendar c = Calendar.getInstance();
		    	List<String> monthList = null;
		    	// Rebuilds the month list only when its length changes, e.g. moving from last year
		    	// (12 months) to this year in May (5 months); otherwise the wheel keeps its list.
		    	if (mBirthdayYear.getCurrentData() == c.get(Calendar.YEAR)) {
		    		monthList = DatePackerUtil.getBirthMonthList(c.get(Calendar.MONTH) + 1);
				}else {
					monthList = DatePackerUtil.getBirthMonthList(12);
				}
				
		    	if (listMonth.size() != monthList.size()) {
		    		int currentMonth = mBirthdayMonth.getCurrentItem();
		    		// An index that no longer exists, e.g. November (index 10) with only 5 months
		    		// left, resets to the first month.
		    		if (currentMonth >= monthList.size()) {
		    			currentMonth = 0;
					}
		    		
		    		listMonth = monthList;
		            mBirthdayMonth.setList(listMonth);
		            mBirthdayMonth.setCurrentItem(currentMonth);
				}
		    	
		    	// Reads the month label at the wheel's index and falls back to the first entry if
		    	// the index is out of range.
		    	if (mBirthdayMonth.getCurrentItem() < listMonth.size()) {
					month = listMonth.get(mBirthdayMonth.getCurrentItem());
				}else {
					month = listMonth.get(0);
				}
	            month = month.replace("月", "");
	            
	            // The day index is kept across the rebuild; if the new list is shorter it is reset
	            // to 0 below.
	            int currentDay = mBirthdayDay.getCurrentItem();
	            if (month.equals("2")) {
					if (!TextUtils.isEmpty(year) && DatePackerUtil.isLeapYear(year)) {
						// Compares the wheel values with today so that the current month of the
						// current year lists days only up to today.
						if (mBirthdayYear.getCurrentData() == c.get(Calendar.YEAR) && mBirthdayMonth.getCurrentData() == c.get(Calendar.MONTH) + 1) {
							listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
						}else {
							listDay = DatePackerUtil.getBirthDayList(29);
						}
						
						mBirthdayDay.setList(listDay);
					}else if (!TextUtils.isEmpty(year) && !DatePackerUtil.isLeapYear(year)) {
						if (mBirthdayYear.getCurrentData() == c.get(Calendar.YEAR) && mBirthdayMonth.getCurrentData() == c.get(Calendar.MONTH) + 1) {
							listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
						}else {
							listDay = DatePackerUtil.getBirthDayList(28);
						}
						
						mBirthdayDay.setList(listDay);
					}
				}else if (month.equals("1") || month.equals("3") || month.equals("5") || month.equals("7") || month.equals("8") || month.equals("10") || month.equals("12")) {
					if (mBirthdayYear.getCurrentData() == c.get(Calendar.YEAR) && mBirthdayMonth.getCurrentData() == c.get(Calendar.MONTH) + 1) {
						listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
					}else {
						listDay = DatePackerUtil.getBirthDayList(31);
					}
					
					mBirthdayDay.setList(listDay);
				}else if (month.equals("4") || month.equals("6") || month.equals("9") || month.equals("11")) {
					if (mBirthdayYear.getCurrentData() == c.get(Calendar.YEAR) && mBirthdayMonth.getCurrentData() == c.get(Calendar.MONTH) + 1) {
						listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
					}else {
						listDay = DatePackerUtil.getBirthDayList(30);
					}
					
					mBirthdayDay.setList(listDay);
				}
	            
	            // Example: day index 30 (the 31st) after moving to a 30-day month is past the end,
	            // so the first day is chosen.
	            if (currentDay >= listDay.size()) {
	    			currentDay = 0;
				}
	            
	            mBirthdayDay.setCurrentItem(currentDay);
	            // Passes the day as index + 1, so index 0 becomes day "1".
	            setConstellation(month, (currentDay + 1) + "");
			}
		});
    	
    	mBirthdayMonth.setListener(new LoopListener() {
			
			@Override
			public void onItemSelect(int item) {
				String select_item = listMonth.get(item);
				// Read before the day list is rebuilt so the same day stays selected when it still
				// exists in the new month.
				int currentDay = mBirthdayDay.getCurrentItem();
				if (TextUtils.isEmpty(month)) {
	            	month = "1";
				}else {
					// item indexes listMonth, which the year listener may have replaced; the
					// label's digits become the new month.
					month = select_item.replace("月", "");
				}
				
				Calendar c = Calendar.getInstance();
				// Same day-count rules as in the year listener, using the year field for the
				// leap-year check and today's date for the upper limit.
				if (month.equals("2")) {
					if (!TextUtils.isEmpty(year) && DatePackerUtil.isLeapYear(year)) {
						if (mBirthdayYear.getCurrentData() == c.get(Calendar.YEAR) && mBirthdayMonth.getCurrentData() == c.get(Calendar.MONTH) + 1) {
							listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
						}else {
							listDay = DatePackerUtil.getBirthDayList(29);
						}
						
						mBirthdayDay.setList(listDay);
					}else if (!TextUtils.isEmpty(year) && !DatePackerUtil.isLeapYear(year)) {
						if (mBirthdayYear.getCurrentData() == c.get(Calendar.YEAR) && mBirthdayMonth.getCurrentData() == c.get(Calendar.MONTH) + 1) {
							listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
						}else {
							listDay = DatePackerUtil.getBirthDayList(28);
						}
						
						mBirthdayDay.setList(listDay);
					}
				}else if (month.equals("1") || month.equals("3") || month.equals("5") || month.equals("7") || month.equals("8") || month.equals("10") || month.equals("12")) {
					if (mBirthdayYear.getCurrentData() == c.get(Calendar.YEAR) && mBirthdayMonth.getCurrentData() == c.get(Calendar.MONTH) + 1) {
						listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
					}else {
						listDay = DatePackerUtil.getBirthDayList(31);
					}
					
					mBirthdayDay.setList(listDay);
				}else if (month.equals("4") || month.equals("6") || month.equals("9") || month.equals("11")) {
					if (mBirthdayYear.getCurrentData() == c.get(Calendar.YEAR) && mBirthdayMonth.getCurrentData() == c.get(Calendar.MONTH) + 1) {
						listDay = DatePackerUtil.getBirthDayList(c.get(Calendar.DAY_OF_MONTH));
					}else {
						listDay = DatePackerUtil.getBirthDayList(30);
					}
					
					mBirthdayDay.setList(listDay);
				}
				
				// Example: moving from March 31 (index 30) to April gives 30 entries, so the index
				// resets to 0.
				if (currentDay >= listDay.size()) {
	    			currentDay = 0;
				}
				
				mBirthdayDay.setCurrentItem(currentDay);
				setConstellation(month, (currentDay + 1) + "");
			}
		});
    	
    	mBirthdayDay.setListener(new LoopListener() {
			
			@Override
			public void onItemSelect(int item) {
				String select_item;
				// Guards against an index past the end of listDay and uses the first entry
				// instead.
				if (item < listDay.size()) {
					select_item = listDay.get(item);
				}else {
					select_item = listDay.get(0);
				}
				
				if (TextUtils.isEmpty(day)) {
					day = "1";
				}else {
					day = select_item.replace("日", "");
				}
				
				// The month is taken from the wheel index plus one, so index 0 gives "1", and
				// paired with the chosen day text.
				setConstellation(mBirthdayMonth.getCurrentItem() + 1 + "", day);
			}
		});
    	
		return true;
	}
	
	/**
	 * Reuses one dialog object until dismissProgressDialog clears it; the dialog cannot be
	 * cancelled, so it stays until the request callback closes it.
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
		// Dismisses only while ConfigureUtil reports the activity as valid; clearing the field
		// makes the next call create a new dialog.
		if (mProgressDialog != null && ConfigureUtil.isActivityValid(ModifyBirthdayActivity.this)) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Copies only the birthday and constellation from the values that were uploaded, so the local
	 * record matches what the server accepted.
	 */
	private void setAllUserInfo() {
		mUserInfo.mBirthdayYear = mUser.mBirthdayYear;
		mUserInfo.mBirthdayMonth = mUser.mBirthdayMonth;
		mUserInfo.mBirthdayDay = mUser.mBirthdayDay;
		mUserInfo.mConstellation = mUser.mConstellation;
	}
	
	private void writeToDB() {
		// Writes the updated UserInfo through SaveIcon; no icon data is passed.
		mSaveIcon.saveToByte(mUserInfo, null, false);
	}
	
	private void saveInfo() {
		// The copy must come before the write, or the old birthday would be saved.
		setAllUserInfo();
		writeToDB();
	}
	
	private void sendModifyBroadcast() {
		// Runs on a new thread that waits 300 ms and then broadcasts "personalInfo_modify_other";
		// any exception, including an interrupt, is swallowed.
		new Thread(){
			public void run() {
				super.run();
				try {
					Thread.sleep(300);
					Intent intent = new Intent();
					intent.setAction("personalInfo_modify_other");
					sendBroadcast(intent);
				} catch (Exception e) {}
			};
		}.start();
	}
	
	private void modifyInfo() {
		// Reset so that a failed attempt followed by leaving the screen reports RESULT_CANCELED.
		mResultCode=RESULT_CANCELED;
	    // Without a network connection a message is shown and no request is sent.
	    if (!ConfigureUtil.checkNetworkConnection(ModifyBirthdayActivity.this,mConstants.WIFITIPS1)) {
			ToastShowMessage.showToastMessage(ModifyBirthdayActivity.this, mConstants.WIFITIPS1);
			return;
		}
		
	    // Sends numbers without leading zeros or unit suffixes, e.g. "2010", "7", "5", taken from
	    // the wheels' current data.
	    mUser.mBirthdayYear = mBirthdayYear.getCurrentData() + "";
	    mUser.mBirthdayMonth = mBirthdayMonth.getCurrentData() + "";
	    mUser.mBirthdayDay = mBirthdayDay.getCurrentData() + "";
	    // The constellation is sent as the label text, whatever the latest wheel change set it to.
	    mUser.mConstellation = mConstellation.getText().toString();
	    
	    System.out.println("mUser.mBirthdayYear = " + mUser.mBirthdayYear
	    				   + "__mUser.mBirthdayMonth = " + mUser.mBirthdayMonth
	    				   + "__mUser.mBirthdayDay = " + mUser.mBirthdayDay
	    				   + "__mUser.mConstellation = " + mUser.mConstellation);
	    
	    ConfigureUtil.hideSoftInput(ModifyBirthdayActivity.this);
		createProgressDialogTitle(Constants.getStringByID(ModifyBirthdayActivity.this, R.string.waitting_save_info));

		APIListener listener = new APIListener() {
			
			@Override
			public void onTokenInValide() {
				// Passes the open progress dialog on so PersonalApi can handle it along with the
				// expired token.
				mPersonalApi.tokenInvalid(ModifyBirthdayActivity.this, mProgressDialog);
			}
			
			@Override
			public void onResult(Object result) {
				// Local storage is updated only after the server succeeds, so a failed request
				// leaves the stored birthday unchanged.
				saveInfo();
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(ModifyBirthdayActivity.this, Constants.getStringByID(ModifyBirthdayActivity.this, R.string.modify_success));
				sendModifyBroadcast();
				// Must be set before finish(), which passes mResultCode to setResult.
				mResultCode=RESULT_OK;
				if (isNeedExit) {
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}else {
					// Reloads the profile so later saves use the updated record; not reached in
					// this class because isNeedExit stays true.
					mLocalUserInfo = mUserInfoFromDb.getUserInfo();
				}
			}
			
			@Override
			public void onError(Object e) {
				dismissProgressDialog();
				// Shows the error object's toString text to the user; the local data is left
				// unchanged.
				ToastShowMessage.showToastMessage(ModifyBirthdayActivity.this, e.toString());
			}
		};
		mPersonalApi.modifyUserInfo(mLocalUserInfo.uid, mLocalUserInfo.token, mUser, listener);
	}
	
	private void initData() {
		mIntent=getIntent();
		mPersonalApi = PersonalApi.getInstance(this);
		mUserInfoFromDb = new UserInfoFromDb(ModifyBirthdayActivity.this);
		// mLocalUserInfo is the profile as loaded here; onInit reads its birthday fields to
		// position the wheels.
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();
		mSaveIcon = new SaveIcon(ModifyBirthdayActivity.this);
		mUserInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);
		
		String iconStr = mLocalUserInfo.avatar;
		
		// Built from every stored profile field so the update request repeats them unchanged;
		// modifyInfo later overwrites only the birthday and constellation.
		mUser = new rbUser(iconStr, mLocalUserInfo.realName, 
    			mLocalUserInfo.gradeId, mLocalUserInfo.provId, mLocalUserInfo.cityId, mLocalUserInfo.districtId,
    			mLocalUserInfo.schoolStr, mLocalUserInfo.chiId, mLocalUserInfo.mathId, mLocalUserInfo.engId, mLocalUserInfo.phyId, 
    			mLocalUserInfo.chemId, mLocalUserInfo.bioId, mLocalUserInfo.polityId, mLocalUserInfo.hisId, mLocalUserInfo.geoId, mLocalUserInfo.scienceId, mLocalUserInfo.uid);
	    
		mConstants = new Constants(this);
	}
	
	private void setConstellation(String month, String day){
    	// Either part missing shows the fixed fallback name; otherwise ConfigureUtil maps the
    	// month and day strings, e.g. "7" and "5", to a name.
    	if (TextUtils.isEmpty(month) || TextUtils.isEmpty(day)) {
			mConstellation.setText("摩羯座");
		}else {
			mConstellation.setText(ConfigureUtil.getConstellationByDate(month, day));
		}
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			modifyInfo();
			break;
		case R.id.toolback:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Turns a wheel label into its number: "05" plus a unit character loses spaces, then the
	 * trailing unit, then one leading zero, giving 5. An out-of-range index uses entry 0, so the
	 * list must not be empty. Text that does not parse gives 0.
	 */
	public int getCurrentData(List<String> arrayList, int current){
		String data;
		if (current >= 0 && current < arrayList.size()) {
			data = arrayList.get(current);
		} else {
			data = arrayList.get(0);
		}

		data = data.replaceAll(" ", "");
		if (data.contains("年") || data.contains("月") || data.contains("日")) {
			data = data.substring(0, data.length() - 1);
		}

		if (data.startsWith("0")) {
			data = data.substring(1, data.length());
		}

		int ret = 0;
		try {
			ret = Integer.parseInt(data);
		} catch (Exception e) {
		}

		return ret;
	}
	
	@Override
	public void finish() {
		// The result goes back with the launching intent, RESULT_OK after a successful save and
		// RESULT_CANCELED otherwise, including the back button.
		setResult(mResultCode, mIntent);
		super.finish();
        overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out); 
	}
}
