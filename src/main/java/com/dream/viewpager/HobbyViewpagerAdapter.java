/*
 * Presents hobby options as pages of nine clickable slots, and tracks which ones are chosen. Each
 * slot click goes through onClick to setOptionStatus. That method toggles a per-option flag, keeps
 * the selection count at five or fewer, and mirrors chosen names into the hosting HobbyActivity's
 * mHobbies. The first time each page is built, options named in the activity's mOriginalHobbies
 * are selected. mPageMarked stops that from repeating when POSITION_NONE makes pages rebuild. A
 * chosen option shows as a disabled text view.
 */
package com.dream.viewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.info.HobbyInfo;
import com.dream.personalinfo.HobbyActivity;
import com.dream.personalinfo.R;

@SuppressLint("UseValueOf") 
public class HobbyViewpagerAdapter extends PagerAdapter  implements  View.OnClickListener{
	
	HobbyInfo[] mHobbyInfos;
	Context mContext;
	JazzyViewPager jazzyViewPager ;
	Handler mHandler;
	private HobbyActivity mActivity;
	/**
	 * Once this many are chosen, a further pick only calls showOptionLimitNotice and changes
	 * nothing.
	 */
	private final int MAXSELECTOPTIONNUMBER= 5;
	private final int PERPAGENUMBER = 9;
	//每个选项所在的相对布局的id
	private final int HOBBYLAYOUTID[] = new int[]{R.id.hobby1,R.id.hobby2,R.id.hobby3,R.id.hobby4,R.id.hobby5,R.id.hobby6,R.id.hobby7,R.id.hobby8,R.id.hobby9};
	//每个相应选项所在的textview
	private final int HOBBYTEXTID[] = new int[]{R.id.hobbyText1,R.id.hobbyText2,R.id.hobbyText3,R.id.hobbyText4,R.id.hobbyText5,R.id.hobbyText6,R.id.hobbyText7,R.id.hobbyText8,R.id.hobbyText9} ;
	/**
	 * Indexed by global option index (page * 9 + slot), one entry per option.
	 */
	private boolean[] mOptionFlag;//mOptionFlag[i]==true,选择项已经被选中过,否则反之。
	/**
	 * Equals the number of true entries in mOptionFlag; setOptionStatus changes both together.
	 */
	private int mSelectNumber = 0;//已经选中的个数
	/**
	 * Pages that have marked the saved hobbies. A page made again only shows the state in
	 * mOptionFlag.
	 */
	private boolean[] mPageMarked;
    
	/**
	 * <p> 参数需要传入四个必需的参数:
	 * <p> HobbyInfo 数组：包括所有的爱好选项。
	 * <p> context ： 上下文。（内部需要使用context转换成Activity。） 
	 * <p> jazzyviewpager： 对HobbyViewpagerAdapter对象进行上下文的关联。
	 * <p> handler：不同对象之间的通信。
	 * @param hobbyInfos
	 * @param context
	 * @param jazzyViewPager
	 * @param handler
	 */
	public HobbyViewpagerAdapter(HobbyInfo[] hobbyInfos,Context context,JazzyViewPager jazzyViewPager,Handler handler){
		this.mHobbyInfos = hobbyInfos;
		this.mContext = context;
		this.jazzyViewPager = jazzyViewPager;
		this.mHandler =handler;
		this.mOptionFlag = new boolean[hobbyInfos.length];
		// getCount reads mHobbyInfos, so it must already be assigned here.
		this.mPageMarked = new boolean[getCount()];
		if( context instanceof HobbyActivity){
			this.mActivity = (HobbyActivity)context;
		}
		
	}
	
	
	@Override
	public int getCount() {
	        int returnCount;
			// Ceiling division, e.g. 20 options gives 2 full pages plus 1, so 3 pages.
			if(mHobbyInfos.length%PERPAGENUMBER==0){
				returnCount = mHobbyInfos.length/PERPAGENUMBER;
			}else{
				returnCount = (mHobbyInfos.length/PERPAGENUMBER)+1;
			}
		    
		return returnCount;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
	public void notifyAdapter(){
		
		this.notifyDataSetChanged(); 
	}
	
	@SuppressLint("InflateParams") @Override
	public Object instantiateItem(View container, int position) {
		
		View viewpg = ((Activity)mContext).getLayoutInflater().inflate(R.layout.hobby, null);
		RelativeLayout rlayout;
		TextView hobbyText;
		int curPageHobbies;
		// E.g. 20 options at position 2: 27 > 20, so 20 % 9 = 2 slots.
		if( ((position+1)*PERPAGENUMBER) <= mHobbyInfos.length){
			 curPageHobbies = PERPAGENUMBER;
		}else{
			curPageHobbies = mHobbyInfos.length%PERPAGENUMBER;
		}
		for(int i = 0 ; i < curPageHobbies ; i++ ){
			hobbyText = (TextView)viewpg.findViewById(HOBBYTEXTID[i]);
			rlayout = (RelativeLayout)viewpg.findViewById(HOBBYLAYOUTID[i]);
			// The global index and text view travel on the layout's tags, so this one listener
			// serves every slot.
			rlayout.setTag(R.id.optionid,new Integer(position*PERPAGENUMBER+i));//设置每个选项的id
			rlayout.setTag(R.id.optiontv,hobbyText);//设置每个选项的textview
			rlayout.setOnClickListener(this);
			
			hobbyText.setText(mHobbyInfos[position*PERPAGENUMBER+i].name);
			// A disabled text shows a chosen option, so a rebuilt page reflects mOptionFlag.
			hobbyText.setEnabled(!mOptionFlag[position*PERPAGENUMBER+i]);
			//初始化的时候设置已经被选中过的爱好的选项为不能选的状态
			if(mActivity!=null && !mPageMarked[position]){
				for (int j = 0; j < mActivity.mOriginalHobbies.size(); j++) {
					if(mActivity.mOriginalHobbies.get(j).equals(mHobbyInfos[position*PERPAGENUMBER+i].name)){
						setOptionStatus((position*PERPAGENUMBER+i),hobbyText);
					}
				}
			}
		}
		mPageMarked[position] = true;
		((com.dream.viewpager.JazzyViewPager)container).addView(viewpg, 0);
		jazzyViewPager.setObjectForPosition(viewpg, position);
		return viewpg;
	
	}
	
	
	@Override
	public int getItemPosition(Object object) {
		// Forces every page to rebuild after notifyAdapter, reading state from mOptionFlag.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		
		View review = (View)object;
	    ((ViewPager) container).removeView(review);
	}
	/**
	 * 设置该选项的状态
	 */
	private void setOptionStatus(int id,View v){
		
	    // A false flag means select, within the limit; a true flag means deselect.
	    if(mOptionFlag[id]==false){
	    	//表示选择选项的个数已经超过
	    	if(mSelectNumber>=MAXSELECTOPTIONNUMBER){
	    		mActivity.showOptionLimitNotice();
	    		return;
	    	}
	    	
	    	//设置未被选中的选项为不可选状态。
	    	v.setEnabled(false);
	    	//将该选项的id设置为true 
	    	mOptionFlag[id] = true ;
	    	
	    	//增加选中的个数
	    	mSelectNumber = mSelectNumber+1;
	    	
	    	if(mActivity!=null){
	    		mActivity.mHobbies.push(mHobbyInfos[id].name);
	    	}
	    	
	    	
	    }else{
	    	//表示选项已经被选中的,取消选中的状态
	    	mActivity.hideOptionLimitNotice();
	    	
	    	//设置选项能被选的状态
	    	v.setEnabled(true);
	    	
	    	mOptionFlag[id] = false;
	    	mSelectNumber = mSelectNumber -1;
	    	
	    	//取消选中时，删除进行选中时所加入的数据
	    	if(mActivity!=null){
	    		// Removes only the first equal name, matching the single entry added on select.
	    		for (int i = 0; i < mActivity.mHobbies.size(); i++) {
					if(mActivity.mHobbies.get(i).equals(mHobbyInfos[id].name)){
						mActivity.mHobbies.remove(i);
						break;
					}
				}
	    	}
	    	
	    	
	    }
	    if(mActivity!=null){
	    	// Joins the current names with a trailing comma each, e.g. "a,b,", for the console
	    	// line.
	    	String hobby = "";
			for (int i = 0; i < mActivity.mHobbies.size(); i++) {
				hobby = hobby + mActivity.mHobbies.get(i)+",";
			}
			System.out.println("com.dream.viewpager.HobbyViewpagerAdapter__setOptionStatus__hobby = " + hobby);
		}
	    
	}


	@Override
	public void onClick(View v) {
		// Reads the tags set in instantiateItem; the index also addresses mOptionFlag and
		// mHobbyInfos.
		int id = (Integer)v.getTag(R.id.optionid);
		View option = (View)v.getTag(R.id.optiontv);
		setOptionStatus(id,option);
	}
}
