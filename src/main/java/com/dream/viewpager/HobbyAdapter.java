/*
 * Shows a string array as pages of four text slots in a JazzyViewPager. getCount rounds the page
 * count up, and instantiateItem inflates one page, fills its slots and registers the view with the
 * pager by position. Because getItemPosition always answers POSITION_NONE, notifyAdapter makes
 * every page rebuild from the new array. The context must be an Activity, since it is cast to one
 * for inflating.
 */
package com.dream.viewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dream.personalinfo.R;

public class HobbyAdapter extends PagerAdapter  {
	
	String[] mHobbies;
	Context mContext;
	JazzyViewPager mJazzyViewPager ;
	/**
	 * Matches the four ids in TEXTID, so a page never has more slots than views.
	 */
	final int PERPAGENUMBER = 4;
	final int TEXTID[] = new int[]{R.id.hobby1,R.id.hobby2,R.id.hobby3,R.id.hobby4};
    
	public HobbyAdapter(Context context,String[] hobbies,JazzyViewPager jazzyViewPager){
		this.mContext = context;
		this.mHobbies = hobbies;
		this.mJazzyViewPager = jazzyViewPager;
	}
	
	
	@Override
	public int getCount() {
		int returnCount = 0;
		if(mHobbies!=null){
			// Ceiling division, e.g. 10 hobbies gives 2 full pages plus one for the remainder of
			// 2, so 3 pages; a null array gives 0.
			if(mHobbies.length%PERPAGENUMBER==0){
				returnCount = mHobbies.length/PERPAGENUMBER;
			}else{
				returnCount = (mHobbies.length/PERPAGENUMBER)+1;
			}
		}
		return returnCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}
	@Override
	public void destroyItem(View container, int position, Object object) {
		View review = (View)object;
	    ((ViewPager) container).removeView(review);
	}
	/**
	 * 更新数据
	 * @param hobbies
	 */
	public void notifyAdapter(String[] hobbies){
		this.mHobbies = hobbies;
		this.notifyDataSetChanged(); 
	}
	
	
	
	@SuppressLint("InflateParams") @Override
	public Object instantiateItem(View container, int position) {
		
		View viewpg = ((Activity)mContext).getLayoutInflater().inflate(R.layout.hobbyadapter, null);
		TextView tv;
		int curPageHobbies;
		// A page is full when its last slot index fits; e.g. 10 hobbies at position 2 gives 12 >
		// 10, so only 10 % 4 = 2 slots.
		if( ((position+1)*PERPAGENUMBER) <= mHobbies.length){
			 curPageHobbies = PERPAGENUMBER;
		}else{
			curPageHobbies = mHobbies.length%PERPAGENUMBER;
		}
		for(int i = 0 ; i < curPageHobbies ; i++ ){
			tv = (TextView)viewpg.findViewById(TEXTID[i]);
			tv.setText(mHobbies[position*PERPAGENUMBER+i]);
			// Only filled slots are made visible; unused ones keep the layout's visibility.
			tv.setVisibility(View.VISIBLE);
		}
		((com.dream.viewpager.JazzyViewPager)container).addView(viewpg, 0);
		// Lets the pager look up this view by its position.
		mJazzyViewPager.setObjectForPosition(viewpg, position);
		return viewpg;
	
	}
	
	
}
