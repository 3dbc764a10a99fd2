/*
 * Shows each DistrictInfo in the stack as a row with its name, and puts a check mark on every row
 * whose id equals the id given to the constructor. The last row hides its divider. Each row view
 * is tagged with the adapter's tag string, so code that receives only the row can tell which
 * adapter built it.
 */
package com.dream.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dream.info.DistrictInfo;
import com.dream.personalinfo.R;

import java.util.Stack;

public class AddressAdapter extends BaseAdapter {
	
	/**
	 * Rows are read with get(position), so row 0 is the first element pushed onto the stack, not
	 * the top of the stack.
	 */
	private Stack<DistrictInfo> mAddress;
	int mId;    //根据里面的id值是否与传递进来的id值一样去显示对勾
	private String mTagStr;
	
	public AddressAdapter(Context context, Stack<DistrictInfo> address, String tag, int id) {
		mContext = context;
		mAddress = address;
		mTagStr = tag;
		mId = id;
	}

	@Override
	public int getCount() {
		return mAddress.size();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.address, null);
		}
		
		TextView address = (TextView) convertView.findViewById(R.id.address);
		address.setText(mAddress.get(position).name);
		// The tag is set again on every bind, because a recycled view may carry another value.
		convertView.setTag(mTagStr);
		//最后一个去掉最后一根横线
		convertView.findViewById(R.id.divider).setVisibility(
				position == mAddress.size() - 1 ? View.GONE : View.VISIBLE);
		//只有与当前id相同的项显示对勾
		convertView.findViewById(R.id.flag_selected).setVisibility(
			mId == mAddress.get(position).id ? View.VISIBLE : View.GONE);
		return convertView;
	}
	
	private Context mContext;
}
