/*
 * Shows one row per CourseInfo with the course name, the edition name and a cover image loaded
 * through the shared Volley ImageLoader. The divider is hidden on the last row. divider1 is shown
 * only on the last row, and only when there are fewer than 6 courses. For example, with 4 courses,
 * row 3 hides divider and shows divider1. With 8 courses, row 7 hides both.
 */
package com.dream.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dream.imagemanager.ImageCacheManager;
import com.dream.info.CourseInfo;
import com.dream.personalinfo.R;
import com.dream.personalinfo.netapi.PersonalApi;

import java.util.LinkedHashMap;

public class CourseAdapter extends BaseAdapter {
	

	public CourseAdapter(Context context, CourseInfo[] courseInfos) {
		mContext = context;
		mCourseInfos = courseInfos;
	}

	/**
	 * Replaces the array and redraws the list. Rows are read straight from the new array.
	 */
	public void notifyCourseAdapter(CourseInfo[] courseInfos) {
		mCourseInfos = courseInfos;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// There is no null check here, so the array must be non-null while the adapter is
		// attached.
		return mCourseInfos.length;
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
			convertView = (RelativeLayout) LayoutInflater.from(mContext).
					inflate(R.layout.course_item, null);
			holder = new ViewHolder();
			holder.courseName = (TextView) convertView.
					findViewById(R.id.courseName);
			holder.editionName = (TextView) convertView.
					findViewById(R.id.editionName);
			holder.bookCover = (NetworkImageView) convertView.
					findViewById(R.id.book_cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (position == mCourseInfos.length - 1) {
			convertView.findViewById(R.id.divider).setVisibility(View.GONE);
		} else {
			convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		}
		if (mCourseInfos.length < 6 && position == mCourseInfos.length - 1) {
			convertView.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
		} else {
			convertView.findViewById(R.id.divider1).setVisibility(View.GONE);
		}
		
		holder.courseName.setText(mCourseInfos[position].name);
		holder.editionName.setText(mCourseInfos[position].editionName);
		System.out.println("setDefaultImageResId_courseName = " + mCourseInfos[position].name);
		// Both images are set again on each bind because the holder is reused. A pending or failed
		// load shows cover2.
		holder.bookCover.setDefaultImageResId(R.drawable.cover2);
		holder.bookCover.setErrorImageResId(R.drawable.cover2);
		// When a course has no cover path, the URL is built from testPath instead, so every row
		// still requests an image.
		if (mCourseInfos[position].bookCoverPath != null) {
			final String coverPath = mCourseInfos[position].bookCoverPath;
			holder.bookCover.
				setImageUrl(PersonalApi.MakeBookCoverURL(coverPath, new LinkedHashMap<String, Object>() {

						{
							put("name", coverPath);
						}}), ImageCacheManager.
						getInstance() .
						getImageLoader());
			System.out.println("bookCoverPath != null__coverPath = " + coverPath);
		} else {
			holder.bookCover.
				setImageUrl(PersonalApi.MakeBookCoverURL(testPath, new LinkedHashMap<String, Object>() {

						{
							put("name", testPath);
						}}), ImageCacheManager.
						getInstance() .
						getImageLoader());
			System.out.println("bookCoverPath == null__testPath = " + testPath);
		}

		return convertView;
	}
	class ViewHolder {
		NetworkImageView bookCover;
		TextView courseName, editionName;
	}
	Context mContext;
	CourseInfo[] mCourseInfos;
	/**
	 * The path used for courses whose bookCoverPath is null.
	 */
	private String testPath = "";
}
