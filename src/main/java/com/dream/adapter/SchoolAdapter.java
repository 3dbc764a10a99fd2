/*
 * Shows school names from a stack of SchoolInfo and checks the row whose id equals the selected
 * course info's schoolId. Each row view is tagged with the string school. notifySchoolList swaps
 * in a new stack and redraws.
 */
package com.dream.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dream.info.RBCourseInfo;
import com.dream.info.SchoolInfo;
import com.dream.personalinfo.R;

import java.util.Stack;

public class SchoolAdapter extends BaseAdapter {
	 RBCourseInfo mRbCourseInfo;
	private Stack<SchoolInfo> mSchool;
	
	public SchoolAdapter(Context context, Stack<SchoolInfo> school, RBCourseInfo rbCourseInfo) {
		mContext = context;
		mSchool = school;
		mRbCourseInfo = rbCourseInfo;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the stack must be non-null while the adapter is
		// attached.
		return mSchool.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void notifySchoolList(Stack<SchoolInfo> schoolInfos) {
		mSchool = schoolInfos;
		notifyDataSetChanged();
	}

	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.school, null);
		}
		//将后台返回的学校名称显示在界面上
		TextView school = (TextView) convertView.findViewById(R.id.school);
		school.setText(mSchool.get(position).name);
		convertView.setTag("school");
		//最后一个去掉横线
		convertView.findViewById(R.id.divider1).setVisibility(
				position == mSchool.size() - 1 ? View.GONE : View.VISIBLE);
		// divider1 shows on every row but the last, and divider2 only on the last. For example,
		// with 2 schools, row 0 shows divider1 and row 1 shows divider2.
		convertView.findViewById(R.id.divider2).setVisibility(
				position == mSchool.size() - 1 ? View.VISIBLE : View.GONE);
		//只有当前选中的学校显示对勾
		if (mRbCourseInfo != null) {
			// Ids are compared by value. Without a course info, the flag's visibility is left as
			// the view already had it.
			convertView.findViewById(R.id.flag_selected).setVisibility(
					mSchool.get(position).id == mRbCourseInfo.schoolId ? View.VISIBLE : View.GONE);
		}
		return convertView;
	}
	
	private Context mContext;
}
