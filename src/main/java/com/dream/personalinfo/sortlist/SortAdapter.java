/*
 * Binds rows of SortModel to sort_list_item views. The constructor or notifyDataSetChanged(list)
 * sets the list, and the adapter keeps it rather than copying it. A row's letter header shows only
 * when its letter differs from the row above, so the list must already be grouped by letter, as
 * PinyinComparator orders it. Row lookups assume a non-null list, although getCount treats null as
 * empty.
 */
package com.dream.personalinfo.sortlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dream.info.RBCourseInfo;
import com.dream.personalinfo.R;

import java.util.List;

/**
 * Shows the sorted schools with a letter header on the first row of each letter, and a check on
 * the row whose id equals mRbCourseInfo.schoolId. Every row is tagged "school".
 */
public class SortAdapter extends BaseAdapter {
	private Context mContext;
	private List<SortModel> mList;
	private RBCourseInfo mRbCourseInfo;

	public SortAdapter(Context context, List<SortModel> list, RBCourseInfo rbCourseInfo) {
		mContext = context;
		mList = list;
		mRbCourseInfo = rbCourseInfo;
	}

	public void notifyDataSetChanged(List<SortModel> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list shows no rows instead of failing.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The first position whose section letter is sectionChar, or -1. */
	public int getPositionForSection(int sectionChar) {
		for (int i = 0; i < getCount(); i++) {
			// sectionChar is compared as a character code, so 'B' (66) matches rows whose letters
			// start with B. Every row needs a non-empty sort letter here.
			if (mList.get(i).getSortLetters().charAt(0) == sectionChar) {
				return i;
			}
		}
		return -1;
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.sort_list_item, null);
		}
		SortModel model = mList.get(position);
		convertView.setTag("school");
		TextView catalog = (TextView) convertView.findViewById(R.id.catalog);
		// Rows 0..2 with letters A, A, B show headers at 0 and 2 only.
		boolean first = position == 0
				|| !model.getSortLetters().equals(mList.get(position - 1).getSortLetters());
		catalog.setVisibility(first ? View.VISIBLE : View.GONE);
		catalog.setText(model.getSortLetters());
		((TextView) convertView.findViewById(R.id.title)).setText(model.getName());
		// A null course info checks no row. Otherwise every row whose id equals schoolId gets the
		// check.
		convertView.findViewById(R.id.flag_selected).setVisibility(
				mRbCourseInfo != null && model.getId() == mRbCourseInfo.schoolId ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
