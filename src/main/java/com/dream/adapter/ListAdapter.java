/*
 * Shows a list of strings and puts a check mark on the row at mCurrentIndex. setCurrentIndex moves
 * the check and redraws. divider1 shows only on the first row, divider2 on every row but the last,
 * and divider3 only on the last. For example, with 3 items, row 0 shows divider1 and divider2, and
 * row 2 shows only divider3.
 */
package com.dream.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.personalinfo.R;

import java.util.ArrayList;

@SuppressLint("InflateParams") public class ListAdapter extends BaseAdapter {
	
	public ListAdapter(Context context, ArrayList<String> data, int currentIndex) {
		mContext = context;
		mData = data;
		mCurrentIndex = currentIndex;
	}

	/**
	 * Redraws so the old row drops its check and the new one shows it. An index outside 0 to
	 * size-1 leaves every row unchecked.
	 */
	public void setCurrentIndex(int currentIndex) {
		mCurrentIndex = currentIndex;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return  mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = (RelativeLayout) LayoutInflater.from(mContext).
					inflate(R.layout.adapter_list, null);
			holder = new ViewHolder();
			holder.option = (TextView) convertView.findViewById(R.id.option);
			holder.selectFlag = (ImageView) convertView.findViewById(R.id.select_flag);
			holder.dividers[0] = (ImageView) convertView.findViewById(R.id.divider1);
			holder.dividers[1] = (ImageView) convertView.findViewById(R.id.divider2);
			holder.dividers[2] = (ImageView) convertView.findViewById(R.id.divider3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.dividers[0].
			setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		holder.dividers[1].
			setVisibility(position == mData.size() - 1 ? View.GONE : View.VISIBLE);
		holder.dividers[2].
			setVisibility(position == mData.size() - 1 ? View.VISIBLE : View.GONE);
		holder.option.setText(mData.get(position));
		holder.selectFlag.
			setVisibility(mCurrentIndex == position ? View.VISIBLE : View.GONE);
		return convertView;
	}
	
	Context mContext;
	/**
	 * The constructor replaces this list with the caller's list, which may be null. getCount then
	 * returns 0.
	 */
	ArrayList<String> mData = new ArrayList<String>();
	/**
	 * Public and writable. Assigning it directly does not redraw the list, while setCurrentIndex
	 * does.
	 */
	public int mCurrentIndex = 0;
	class ViewHolder {
		TextView option;
		ImageView selectFlag;
		ImageView[] dividers = new ImageView[3];
	}

}
