/*
 * Shows a fixed list of grades from GradeInfo's parallel arrays, all indexed by row position, with
 * the row count taken from GRADENAME. A row shows its stage name only where ISSHOWSTAGE is true.
 * The check mark appears where both STAGEID and GRADEID match the constructor's stage and grade.
 * The adapter is also the click listener. A tap on a row's content layout passes that row's grade
 * id and stage id to ModifyUserInfoActivity.selectGrade.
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

import com.dream.info.GradeInfo;
import com.dream.personalinfo.ModifyUserInfoActivity;
import com.dream.personalinfo.R;

@SuppressLint("InflateParams") public class GradeAdapter extends BaseAdapter implements 
	View.OnClickListener {
	public GradeAdapter(Context context, int grade, int stage) {
		mContext = context;
		mGradeInfo = new GradeInfo();
		mGrade = grade;
		mStage = stage;
	}

	@Override
	public int getCount() {
		return  mGradeInfo == null ? 0 : mGradeInfo.GRADENAME.length;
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
					inflate(R.layout.adapter_grade, null);
			holder = new ViewHolder();
			holder.mStageName = (TextView) convertView.findViewById(R.id.stagename);
			holder.mGradeName = (TextView) convertView.findViewById(R.id.gradename);
			holder.selectFlag = (ImageView) convertView.findViewById(R.id.select_flag);
			holder.dividers[0] = (ImageView) convertView.findViewById(R.id.divider1);
			holder.dividers[1] = (ImageView) convertView.findViewById(R.id.divider2);
			holder.dividers[2] = (ImageView) convertView.findViewById(R.id.divider3);
			holder.mGradeContentLayout = (RelativeLayout) convertView.findViewById(R.id.grade_content_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The listener and the position tag are set on every bind, because a recycled layout still
		// carries its previous row's position.
		holder.mGradeContentLayout.setOnClickListener(this);
		holder.mGradeContentLayout.setTag(position);
		holder.mStageName.setText(mGradeInfo.STAGENAME[position]);
		//显示STAGENAME
		holder.mStageName.
			setVisibility(mGradeInfo.ISSHOWSTAGE[position] ? View.VISIBLE : View.GONE);
		holder.mGradeName.setText(mGradeInfo.GRADENAME[position]);
		// Rows 5, 9 and the last one close a group, so they swap the inner divider for divider2.
		// Rows 0, 6 and 10 open a group with divider3. For example, row 6 shows divider1 and
		// divider3 and hides divider2. These fixed indices tie the layout to the order of entries
		// in GradeInfo.
		if (position == 5 || position == 9 || 
				position == mGradeInfo.GRADENAME.length - 1) {
			holder.dividers[0].setVisibility(View.GONE);
			holder.dividers[1].setVisibility(View.VISIBLE);
		} else {
			holder.dividers[0].setVisibility(View.VISIBLE);
			holder.dividers[1].setVisibility(View.GONE);
		}
		if (position == 0 || position == 6 || position == 10) {
			holder.dividers[2].setVisibility(View.VISIBLE);
		} else {
			holder.dividers[2].setVisibility(View.GONE);
		}
		if (mGradeInfo.STAGEID[position] == mStage && mGradeInfo.GRADEID[position] == mGrade) {
			holder.selectFlag.setVisibility(View.VISIBLE);
		} else {
			holder.selectFlag.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	Context mContext;
	GradeInfo mGradeInfo ;
	/**
	 * The constructor overwrites both defaults.
	 */
	private int mGrade = 0;
	private int mStage = 1;
	class ViewHolder {
		TextView mStageName, mGradeName;
		ImageView selectFlag;
		RelativeLayout mGradeContentLayout;
		ImageView[] dividers = new ImageView[3];
	}

	/**
	 * Only grade_content_layout clicks are handled. The Integer tag is the position set in
	 * getView. The instanceof check is also false for null, so taps do nothing outside
	 * ModifyUserInfoActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.grade_content_layout:
			if (mContext != null && mContext instanceof ModifyUserInfoActivity) {
				int position = (Integer) v.getTag();
				((ModifyUserInfoActivity) mContext).
				    selectGrade(mGradeInfo.GRADEID[position], 
				    		mGradeInfo.STAGEID[position]);
			}
			break;

		default:
			break;
		}
	}

}
