/*
 * Shows one row per edition, each holding a horizontal strip of book covers loaded by Volley. The
 * selected book is tracked as a pair made of a row index and a cover index, plus the flag view now
 * shown. Clicking a cover toggles that selection and copies the book's data into
 * SelectBookActivity's public fields. The activity then either saves the course with
 * modifyUserCourseInfo or finishes. setSelectFlag lets outside code move the flag to a view of its
 * own.
 */
package com.dream.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dream.imagemanager.ImageCacheManager;
import com.dream.info.EditionInfo;
import com.dream.personalinfo.R;
import com.dream.personalinfo.SelectBookActivity;
import com.dream.personalinfo.netapi.PersonalApi;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BookAdapter extends BaseAdapter {

	/**
	 * Row index and cover index of the selected book, with -1 meaning none. getView compares both
	 * against each cover to restore the flag after rows are recycled.
	 */
	private int mListPosition = -1;
	private int mItemPosition = -1;
	/**
	 * The flag view now visible. A click hides it before another flag is shown.
	 */
	public ImageView mImageFlag = null;

	/**
	 * Stays null when the context is not a SelectBookActivity. Clicks then only toggle the flag.
	 */
	private SelectBookActivity mActivity;
	private EditionInfo[] mEditionInfo;

	public BookAdapter(Context context, EditionInfo[] editionInfo) {
		mContext = context;
		mEditionInfo = editionInfo;
		if (context instanceof SelectBookActivity) {
			mActivity = (SelectBookActivity) context;
		}
	}

	/**
	 * The selection indices are kept, so after the swap they point to the same positions in the
	 * new array.
	 */
	public void notifyBookAdapter(EditionInfo[] editionInfo) {
		mEditionInfo = editionInfo;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mEditionInfo != null ? mEditionInfo.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = (LinearLayout) LayoutInflater.from(mContext).
					inflate(R.layout.book_item, null);
			holder = new ViewHolder();
			holder.versionName = (TextView) convertView.findViewById(R.id.book_version);
			holder.bookItem = (LinearLayout) convertView.findViewById(R.id.book_item);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.versionName.setText(mEditionInfo[position].editionName);
		if (mEditionInfo != null && position == mEditionInfo.length -1) {
			convertView.findViewById(R.id.divider1).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
		}
		
		// A recycled row still holds the covers of its previous edition, so they are cleared
		// first. Without this, covers would pile up on every bind.
		holder.bookItem.removeAllViews();
		//将书加入进来
		for(int i = 0; i < mEditionInfo[position].coverPath.size(); i++) {
			final String path = mEditionInfo[position].coverPath.get(i);
			RelativeLayout book = (RelativeLayout) LayoutInflater.from(mContext).
					inflate(R.layout.single_book, null);
			NetworkImageView cover = (NetworkImageView) book.
					findViewById(R.id.book_cover);
			cover.setDefaultImageResId(R.drawable.cover1);
			cover.setImageUrl(PersonalApi.MakeBookCoverURL(path, new LinkedHashMap<String, Object>() {
				
				{
					put("name", path);}}), 
					ImageCacheManager.getInstance().getImageLoader());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.MATCH_PARENT);
			// Every cover except the last gets a right margin of 16 times the R.dimen.dp pixel
			// size. For example, if dp resolves to 3 px, the margin is 48 px.
			if (i != mEditionInfo[position].coverPath.size() - 1) {
				lp.rightMargin = mContext.getResources().
						getDimensionPixelSize(R.dimen.dp) * 16;
			} else {
				lp.rightMargin = 0;
			}
			ImageView bookFlag = (ImageView) book.findViewById(R.id.book_flag);
			ImageView bookClick = (ImageView) book.findViewById(R.id.book_click);
			// The click listener reads all book data from these tags, not from mEditionInfo, so it
			// always uses the values bound here.
			bookClick.setTag(R.id.image, bookFlag);
			bookClick.setTag(R.id.listposition, position);
			bookClick.setTag(R.id.itemposition, i);
			bookClick.setTag(R.id.bookid, mEditionInfo[position].bookId.get(i));
			bookClick.setTag(R.id.editionid, mEditionInfo[position].editionId);
			bookClick.setTag(R.id.bookcoverpath, mEditionInfo[position].coverPath.get(i));
			bookClick.setTag(R.id.editionname, mEditionInfo[position].editionName);
			bookClick.setTag(R.id.bookname, mEditionInfo[position].bookName.get(i));
			//避免listview滚动时item状态不正确
			if (mListPosition == position && mItemPosition == i) {
				bookFlag.setVisibility(View.VISIBLE);
				// The old flag view was removed with removeAllViews, so the reference is moved to
				// the new view. The next click then hides the flag that is actually on screen.
				mImageFlag = bookFlag;
			}
			bookClick.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hides the previous flag first. Clicking the selected book deselects it and
					// sets the result code to RESULT_CANCELED.
					if (mImageFlag != null) {
						mImageFlag.setVisibility(View.GONE);
					}
					if (mListPosition == (Integer)v.getTag(R.id.listposition) && 
							mItemPosition == (Integer)v.getTag(R.id.itemposition)) {
						mListPosition = -1;
						mItemPosition = -1;
						if (mActivity != null) {
							mActivity.mResultCode = Activity.RESULT_CANCELED;
						}
					} else {
						mImageFlag = (ImageView) v.getTag(R.id.image);
						mImageFlag.setVisibility(View.VISIBLE);
						mListPosition = (Integer)v.getTag(R.id.listposition);
						mItemPosition = (Integer)v.getTag(R.id.itemposition);
						if (mActivity != null) {
							mActivity.mResultCode = Activity.RESULT_OK;
						}
					}
					// The book fields are copied on both select and deselect, so the activity
					// always holds the last clicked book.
					if (mActivity != null) {
						mActivity.mBookID = (Integer)v.getTag(R.id.bookid);
						mActivity.mEditionId = (Integer)v.getTag(R.id.editionid);
						mActivity.mBookCoverPath = (String) v.getTag(R.id.bookcoverpath);
						mActivity.mEditionName = (String) v.getTag(R.id.editionname);
						mActivity.mBookName = (String) v.getTag(R.id.bookname);
						//需要保存时更新课程信息，否则直接关闭界面
						if (mActivity.mSelectBookAndSave) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("bookId", mActivity.mBookID);
								jsonObject.put("bookName", mActivity.mBookName);
								jsonObject.put("cover", mActivity.mBookCoverPath);
								jsonObject.put("editionId", mActivity.mEditionId);
								jsonObject.put("editionName", mActivity.mEditionName);
							} catch (JSONException e) {
								e.printStackTrace();
								jsonObject = null;
							}
							if (jsonObject != null) {
							    // mSubject is used as a 1-based index into subjectInfos. The slot
							    // gets a JSON string with five keys. If building the JSON fails,
							    // the slot is left unchanged, but modifyUserCourseInfo is still
							    // called.
							    mActivity.mSubjectInfo.
							    	subjectInfos[mActivity.mSubject - 1] = 
							    		jsonObject.toString();
							}
							mActivity.modifyUserCourseInfo(mActivity.mSubject);
						} else {
							mActivity.finish();
						}
					}
					
				}
				
			});
			holder.bookItem.addView(book, lp);
		}

		return convertView;
	}
	
	/**
	 * Hides the current flag. A non-null view becomes the shown flag, and both indices are reset
	 * to -1, so scrolling restores no flag from positions. With null, only the old flag is hidden,
	 * while the indices and the reference stay as they were.
	 */
	public void setSelectFlag(ImageView imageFlag) {
		if (mImageFlag != null) {
			mImageFlag.setVisibility(View.GONE);
		}
		if (imageFlag != null) {
			mImageFlag = imageFlag;
			mImageFlag.setVisibility(View.VISIBLE);
			
			mListPosition = -1;
			mItemPosition = -1;
		}
	}
	
	class ViewHolder {
		TextView versionName;
		LinearLayout bookItem;
	}
	
	Context mContext;
	
}
