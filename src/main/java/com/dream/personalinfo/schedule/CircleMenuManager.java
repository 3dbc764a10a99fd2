/*
 * Loads a timetable from another package's content provider (course rows with weekday xp, period
 * yp and name, plus per-period start and stop times). It turns today's rows into a compact two-row
 * array of period numbers and full course names for a ring view, along with the current course's
 * name and time range. initData rebuilds all the shared state: the per-period name slots, the time
 * table, the current period and its column. init then pushes that state to the ring. A
 * course-changed broadcast rebuilds everything, while each time tick either moves the highlighted
 * column or, on a new day, rebuilds; callers must unregister both receivers themselves.
 */
package com.dream.personalinfo.schedule;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CircleMenuManager {
	
	/**
	 * Ring view that receives the compact course array and, on later ticks, the column to
	 * highlight with its time range.
	 */
	private CircleMenuLayout cir= null;
	private WhewView wv = null;
	private ViewGroup root = null;
	
	private RoundImageView my_photo = null;
	/**
	 * All course rows from the provider for every weekday, replaced on each reload.
	 */
	private List<CourseData> list = null;
	/**
	 * Row 0 holds one-based period numbers as text and row 1 full course names, one column per
	 * course today, in period order.
	 */
	private String[][] course;
	/**
	 * Periods per day, read from the other package's preferences with a default of 10; rows with
	 * yp at or above it are ignored for today.
	 */
	private int classnum = 10;
	
	private ContentResolver mContentResolver = null;
	private Context mContext = null;
	/**
	 * Shows root when true and hides it otherwise; reloaded from preferences on each data load.
	 */
	private boolean isLock = false;
	
	private Context classoneContext = null;
	
	/**
	 * Slot i holds today's abbreviated course name for zero-based period i, or null when that
	 * period is free.
	 */
	private String[] mCourseStrArrary = new String[12];		// 要显示的课程
 	
 	private int mCurrentCourseNum = -1;		// 当前正在上的课程的节次数
	private int mCourseNumber = 0;			// 课程数
	/**
	 * Index into the columns of course, not a period number; -1 when no course is in progress.
	 */
	private int mCurrentToCourseIndex = -1;		// 过去的节点数
	 /**
	  * Row 0 holds start times and row 1 stop times as HH:mm text, one column per provider row, in
	  * row order.
	  */
	 private String[][] mClassTimeArrary ;	// 各个节次的时间
	/**
	 * Only loads data: no ring view is set and no receivers are registered.
	 */
	public CircleMenuManager(Context context,ContentResolver contentResolver){
		mContext = context;
		mContentResolver = contentResolver;
		
		initData();
	}
	
	/**
	 * Registers both receivers; the caller owns their unregistration.
	 */
	public CircleMenuManager(Context context,ContentResolver contentResolver,ViewGroup root){
		mContext = context;
		mContentResolver = contentResolver;
		this.root = root;
		initView(root);
		init();
		registerCourseChangedReceiver();
		registerTimeChangedReceiver();
		
	}
	
	/**
	 * Takes the ring, its ripple view and the photo that toggles the ripple, then registers both
	 * receivers, which the caller must later unregister.
	 */
	public CircleMenuManager(Context context,ContentResolver contentResolver,CircleMenuLayout cir,WhewView wv,RoundImageView my_photo){
		mContext = context;
		this.cir = cir;
		this.wv = wv;
		this.my_photo = my_photo;
		mContentResolver = contentResolver;
		
		
		
		init();
		registerCourseChangedReceiver();
		registerTimeChangedReceiver();
	}
	
	/**
	 * Rebuilds data, then shows the ring either with no current course (empty name and time) or
	 * with the current period's full name and its start~stop text, such as 08:00~08:45.
	 */
	private void init() {
		initData();
	
		if (mCurrentCourseNum == -1) {
    		cir.initData(course,"","", mCourseNumber, getfinishedCourseNum());
		}
		else if (mCourseStrArrary[mCurrentCourseNum] != null) {
			cir.initData(course, convertAbbreviated2FullName(mCourseStrArrary[mCurrentCourseNum]),
					mClassTimeArrary[0][mCurrentCourseNum]+"~"+
					mClassTimeArrary[1][mCurrentCourseNum]
					, mCourseNumber, getfinishedCourseNum());
		}
		else {
			cir.initData(course,"","", mCourseNumber, getfinishedCourseNum());
		}
		// Tapping the photo toggles the ripple animation on and off.
		my_photo.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(wv.isStarting()){
					wv.stop();
				}else{
					wv.start();
				}
			}
		});
		// The constructor taking the ring's views has no root to show or hide.
		if (root == null) {
			return;
		}
		// Visibility follows the lock flag just reloaded from preferences.
		if(isLock){
		root.setVisibility(View.VISIBLE);
		}else{
		root.setVisibility(View.INVISIBLE);
		}
	}
	private void initView(ViewGroup root){
	    }
	
	/**
	 * Day of month at the last full load; the time receiver compares it with today's to detect a
	 * new day.
	 */
	private int preDate;
	
	/**
	 * Reads the provider first so that the time table, classnum and lock flag are fresh, then
	 * rebuilds today's slots and compacts them into course.
	 */
	private void initData() {
		initData(mContentResolver);
		
		Date d = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(d);
		preDate = c.get(Calendar.DATE); 
		
		mCourseNumber = 0;
		mCurrentToCourseIndex = -1;
		// The slot array is reused across reloads, so it must be cleared or yesterday's courses
		// would remain.
		for (int j = 0;j < mCourseStrArrary.length;j++) {
			mCourseStrArrary[j] = null;
		}
	    int j = 0;
		for (CourseData cd  : list) {
			// Both sides number days from Monday as 0 to Sunday as 6; when two rows share a
			// period, the later row wins the slot.
			if (cd.getXp() == getWeekDay() && cd.getYp() < classnum) {
				mCourseStrArrary[cd.getYp()] = cd.getCourse();
				j++;
			}	
		}
		// Found from the time table alone, so it can point at a free period.
		mCurrentCourseNum = getCurrentCourseNum();
		// Insertion order keeps the periods ascending. Example: slots 0, 2 and 3 filled, with
		// current period 2, give course[0] = 1, 3, 4 and mCurrentToCourseIndex = 1.
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
	    for (int i = 0; i < mCourseStrArrary.length; i++)
	    { 
	    	if (mCourseStrArrary[i] != null)
	    	{
	    	  map.put(i,mCourseStrArrary[i]); 
	    	  mCourseNumber++;
	    	} 
	    	
	    }
		course = new String[2][mCourseNumber];
		int k = 0;
	    for (Map.Entry<Integer, String> entry : map.entrySet())    
	    { 
	    	int slot = entry.getKey();
	    	if (slot == mCurrentCourseNum) {
	    		mCurrentToCourseIndex = k;
	    	}
	    	course[0][k] = (entry.getKey()+1)+"";
	    	course[1][k] = convertAbbreviated2FullName(entry.getValue());
	    	k++;
	    }
	}
	
	/**
	 * Returns abbreviated names in provider row order; unlike initData, it keeps every row for the
	 * same period.
	 */
	public List<String> getTodayCourse() {
		List<String> result = new ArrayList<String>();
		for (CourseData cd  : list) {
			if (cd.getXp() == getWeekDay() && cd.getYp() < classnum) {
				result.add(cd.getCourse());
			}	
		}
		return result;
	}
	
	IntentFilter intentFilter = null;
	IntentFilter intentFCourseChanged = null;
	
	public void registerCourseChangedReceiver() {
		intentFCourseChanged = new IntentFilter();
		intentFCourseChanged.addAction(Constant.COURSE_CHANGED);
		
		mContext.registerReceiver(courseChangedReceiver, intentFCourseChanged);
	}
	
	public void unregisterCourseChangedReceiver() {
		mContext.unregisterReceiver(courseChangedReceiver);
	}
	
	/**
	 * ACTION_TIME_TICK arrives once a minute and ACTION_TIME_CHANGED when the clock is set, so the
	 * ring follows the time.
	 */
	public void registerTimeChangedReceiver() {
		intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		
		mContext.registerReceiver(timeChangedReceiver, intentFilter);
	}
	
	public void unregisterTimeChangedReceiver() {
		mContext.unregisterReceiver(timeChangedReceiver);
	}
	
	/**
	 * Android throws IllegalArgumentException when unregistering a receiver that is not
	 * registered, so call this only after both registrations.
	 */
	public void unregisterChangedReceiver() {
		mContext.unregisterReceiver(courseChangedReceiver);
		mContext.unregisterReceiver(timeChangedReceiver);
	}
	
	/**
	 * Rebuilds list and the time table from scratch on each call, then reads classnum and the lock
	 * flag from the timetable package's preferences.
	 */
	private void initData(ContentResolver contentResolver) {
		Log.v("hnulab", "execute initData contentResolver");
			
		list = new ArrayList<CourseData>();
		CourseData courseData;
		mClassTimeArrary = new String[2][12];
		
		Uri uri = Uri.parse(Constant.courseUri);    
		Cursor c=null;
		try{	 
		    c = contentResolver.query(uri, null, null, null, null);
		}catch(Exception e){
			Log.v("hnulab", e.toString());
		}
		if(c!=null){
			 while (c.moveToNext()) {  
				c.getString(c.getColumnIndex(Constant.YP));
				c.getString(c.getColumnIndex(Constant.NAME));
			}
			c.close();
		}
		uri = Uri.parse(Constant.courseAllUri);    
		c = contentResolver.query(uri, null, null, null, null);
		if(c!=null){
			 while (c.moveToNext()) {  
				int xp = c.getInt(c.getColumnIndex(Constant.XP));	// 星期几
				int yp = c.getInt(c.getColumnIndex(Constant.YP));	// 第几节课
				String courseName = c.getString(c.getColumnIndex(Constant.NAME));
				courseData = new CourseData(xp,yp,courseName);
				list.add(courseData);
			}
			c.close();
		}
		uri = Uri.parse(Constant.timeUri);   
		c = contentResolver.query(uri, null, null, null, null);
		if (c != null) {
			 // Provider row i supplies the start and stop of period i.
			 int i = 0;
			while (c.moveToNext()) {
				String start = c.getString(c.getColumnIndex(Constant.START_TIME));
				String stop = c.getString(c.getColumnIndex(Constant.STOP_TIME));
				mClassTimeArrary[0][i] = start;
				mClassTimeArrary[1][i] = stop;
				i++;
			}
			c.close();
		}
		try {
			// A context for the other package gives access to its shared preferences.
			classoneContext = mContext.createPackageContext(
					Constant.PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Without the timetable package the defaults stay. Context.MODE_MULTI_PROCESS rereads the
		// file so changes made by the other package are seen.
		if (classoneContext != null) {
			SharedPreferences sharedPreferences = classoneContext.getSharedPreferences(
					Constant.COURESE_SHARE_PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
			classnum = sharedPreferences.getInt(Constant.CLASS_NUME, 10);
			isLock = sharedPreferences.getBoolean(Constant.IS_LOCK_SCREEN, false);
		}
	}
	
	private void notifyCourseChanged() {
		init();
	}
	
	/**
	 * Rebuilds and pushes the data, then applies the lock flag to root when there is one.
	 */
	private final BroadcastReceiver courseChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			notifyCourseChanged();
			if (root == null) {
				return;
			}
			if(isLock){
				root.setVisibility(View.VISIBLE);
			}else{
				root.setVisibility(View.INVISIBLE);
			}
		}
    };
    
    /**
     * Runs every minute. On the same day it only updates the highlight: no current period, or a
     * free one, resets the ring, and a new course period moves the highlight one column forward.
     * On a new day it rebuilds everything and records the date.
     */
    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {
   	 
		@Override
		public void onReceive(Context context, Intent intent) {
			Date d = new Date();
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			int date = c.get(Calendar.DATE); 
			if (date == preDate) {
				// update the circle view;
				int num = getCurrentCourseNum();
				if (num == -1) {
    				cir.initData(course,"","", mCourseNumber, getfinishedCourseNum());
				}
				else if (mCourseStrArrary[num] != null && mCourseNumber > 0){
					if (-1 != mCurrentCourseNum && mCourseStrArrary[mCurrentCourseNum] != null) {
						// The highlight moves only when the period differs, so repeated ticks
						// within one course change nothing.
						if (mCurrentCourseNum != num ) {
							cir.changeLayout(mCurrentToCourseIndex+1,
									mClassTimeArrary[0][num]+"~"+mClassTimeArrary[1][num]);
							mCurrentCourseNum = num;
							mCurrentToCourseIndex++;
							}
					}
					else {
						// After a break the new course follows the finished ones.
						mCurrentToCourseIndex = getfinishedCourseNum() - 1;
						cir.changeLayout(mCurrentToCourseIndex+1,
								mClassTimeArrary[0][num]+"~"+mClassTimeArrary[1][num]);
						mCurrentCourseNum = num;
						mCurrentToCourseIndex++;
						}
					}
				else {
					cir.initData(course,"","", mCourseNumber, getfinishedCourseNum());
				}
			}
			else {
				notifyCourseChanged();
				preDate = date;
			}
		}
	};
	
	public boolean isLock() {
		return isLock;
	}

	/**
	 * Only sets the field. The next reload overwrites it from preferences when the package context
	 * is found, and visibility changes only on a reload.
	 */
	public void setLock(boolean isLock) {
		this.isLock = isLock;
	}

	/**
	 * Exposes the time receiver so a caller can register or unregister it directly.
	 */
	public BroadcastReceiver getM_timeChangedReceiver() {
		return timeChangedReceiver;
	}

	public IntentFilter getIntentFilter() {
		return intentFilter;
	}

	public void setIntentFilter(IntentFilter intentFilter) {
		this.intentFilter = intentFilter;
	}

	// 已经上了几节课
	private int getfinishedCourseNum() {
		// Walks the periods in order, skipping free ones, and counts courses whose stop time has
		// passed until it reaches the first course not yet over. Example: courses in periods 0, 1
		// and 3, with 0 and 1 over, give 2. A course with no stop time counts as finished, and a
		// time that fails to parse is logged and skipped.
		int finishedCount = 0;
		for (int i = 0;i < mClassTimeArrary[0].length;i++) {
			try {
				if (mCourseStrArrary[i]!= null) {
					if (compareDate(mClassTimeArrary[1][i])) {
						finishedCount++;
					}
					else {
						break;
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return finishedCount;
	}
	
	/**
	 * Returns the first period whose start has passed and whose stop has not, or -1 during a
	 * break, before the first period or after the last. A period with no stop time never matches.
	 */
	private int getCurrentCourseNum() {
		int _CurrentCourseNum = -1;
		for (int i = 0;i < mClassTimeArrary[0].length;i++) {
			try {
				if (compareDate(mClassTimeArrary[0][i]) && !compareDate(mClassTimeArrary[1][i])) {
					_CurrentCourseNum = i;
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return _CurrentCourseNum;
	}
	
	/**
	 * True when the current time of day is at or after ptTime, to the minute, and true for null.
	 * Both strings are parsed with the same HH:mm pattern onto one base date, so only the time of
	 * day is compared; an unpadded current time such as 9:5 still parses.
	 */
	private boolean compareDate(String ptTime) throws ParseException {
		boolean res = true;
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);

		String currentTime = hour + ":" + minute;
		Date date1 = sdf.parse(currentTime);
		if(ptTime !=null){
			Date date2 = sdf.parse(ptTime);
			if(date1.getTime() >= date2.getTime())
				res = true;
			else
				res =  false;
		}
		return res;
	}
	
	/**
	 * Converts Calendar's Sunday-first numbering to Monday 0 through Sunday 6; Monday is 2 in
	 * Calendar, so 2 - 2 = 0.
	 */
	private int getWeekDay() {
		Date _Date = new Date();
		Calendar cal = Calendar.getInstance();  
		cal.setTime(_Date);
		int _WeekDay = cal.get(Calendar.DAY_OF_WEEK);
		if (_WeekDay == Calendar.SUNDAY) {
			_WeekDay = 6;
		}
		else {
			_WeekDay = _WeekDay - 2;
		}
		return _WeekDay;
	}
	
	/**
	 * A name equal to an entry of the first array is replaced by the entry at the same index of
	 * the second; any other name, including null, is returned unchanged.
	 */
	private String convertAbbreviated2FullName(String pAbbreviatedCourseName) {
		String[] _Simple = {"语","数","英","物","化","休","生","地","政","历","美","考","体","音","自","班","劳","品"};
	    
	    String[] mFullName={"语文","数学","英语","物理","化学","休息","生物","地理","政治","历史","美术","考试","体育","音乐","自习","班会","劳动","品德"};
	    for (int i = 0;i < _Simple.length;i++) {
	    	if (_Simple[i].equals(pAbbreviatedCourseName)) {
	    		pAbbreviatedCourseName = mFullName[i];
	    		break;
	    	}
	    }
	    return pAbbreviatedCourseName;
	}
}
