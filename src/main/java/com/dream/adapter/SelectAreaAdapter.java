/*
 * Lists the districts held in a Stack as selectable rows for AddSchoolActivity. Each bound row's
 * root view carries an AreaTag that pairs this adapter's level index with the row position. Row
 * clicks come back to this adapter, which passes the tag to AddSchoolActivity.selectArea. A row
 * shows its selected mark when its district id equals the activity's static mAreaId entry for this
 * level.
 */
package com.dream.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.info.DistrictInfo;
import com.dream.personalinfo.AddSchoolActivity;
import com.dream.personalinfo.R;

import java.util.Stack;

@SuppressLint("InflateParams")
public class SelectAreaAdapter extends BaseAdapter implements View.OnClickListener{
	
	View.OnClickListener mListener;
	Context mContext;
	Stack<DistrictInfo> mArea;
	/**
	 * Level index: used to read AddSchoolActivity.mAreaId and copied into every row's
	 * AreaTag.type.
	 */
	int mPosition = 0;
	public SelectAreaAdapter(Context context,Stack<DistrictInfo> area,int position,View.OnClickListener listener){
		this.mContext = context;
		this.mArea = area;
		mPosition = position;
		this.mListener = listener;
	}
	
	@Override
	public int getCount() {
		return mArea == null ? 0 : mArea.size();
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
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_select_area, null);
			holder.area = (TextView)convertView.findViewById(R.id.area);
			holder.flag_selected = (ImageView)convertView.findViewById(R.id.flag_selected);
			holder.dividers[0] = (ImageView)convertView.findViewById(R.id.divider1);
			holder.dividers[1] = (ImageView)convertView.findViewById(R.id.divider2);
			holder.root = convertView.findViewById(R.id.root);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// A new tag is set on each bind because a recycled row may still hold the tag of an
		// earlier position.
		AreaTag areaTag = new AreaTag();
		areaTag.type = mPosition;
		areaTag.position = position;
		holder.root.setTag(areaTag);
		holder.root.setOnClickListener(this);
		if(mArea != null){
			holder.area.setText(mArea.get(position).name);
			// Only the last row swaps dividers: with three districts, rows 0 and 1 show divider1
			// and row 2 shows divider2.
			holder.dividers[0].setVisibility(position == mArea.size() - 1 ? View.GONE : View.VISIBLE);
			holder.dividers[1].setVisibility(position == mArea.size() - 1 ? View.VISIBLE : View.GONE);
			holder.flag_selected.setVisibility(mArea.get(position).id == AddSchoolActivity.mAreaId[mPosition] ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
	
	public class AreaTag{
		public int type = 0;
		public int position = 0;
	}
	
	class ViewHolder{
		TextView area;
		ImageView[] dividers = new ImageView[2];
		ImageView flag_selected;
		View root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.root:
			// Clicks do nothing unless the adapter was built with an AddSchoolActivity as its
			// context.
			if(mContext instanceof AddSchoolActivity){
				((AddSchoolActivity)mContext).selectArea((AreaTag) v.getTag());
			}
			break;
		}
	}

}
