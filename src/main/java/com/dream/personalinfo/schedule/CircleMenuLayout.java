package com.dream.personalinfo.schedule;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Today's courses on a ring: one label per course (its slot number and name) placed around the
 * circle, finished ones grey, the current one highlighted, and in the centre the current course
 * with its time range and how many of today's courses are done.
 */
public class CircleMenuLayout extends ViewGroup {
	private String[][] mCourse = new String[2][0];
	private int mCourseCount;
	private int mFinishedCount;
	private final TextView mCenter;

	public CircleMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCenter = new TextView(context);
		mCenter.setGravity(Gravity.CENTER);
		mCenter.setTextColor(Color.BLACK);
	}

	/**
	 * course[0] holds the slot labels and course[1] the names, one column per course. Courses end
	 * in order, so a current course (a non-empty name) is the one after the finished ones.
	 */
	public void initData(String[][] course, String currentCourseName, String currentTimeRange, int courseCount,
			int finishedCount) {
		mCourse = course;
		mCourseCount = courseCount;
		mFinishedCount = finishedCount;
		int current = currentCourseName.length() > 0 && finishedCount < courseCount ? finishedCount : -1;
		removeAllViews();
		addView(mCenter);
		for (int k = 0; k < courseCount; k++) {
			TextView item = new TextView(getContext());
			item.setGravity(Gravity.CENTER);
			item.setText(course[0][k] + "\n" + course[1][k]);
			addView(item);
		}
		changeLayout(current, currentTimeRange);
	}

	/** Highlights the course at currentIndex (-1 for none) and shows it with its time range. */
	public void changeLayout(int currentIndex, String currentTimeRange) {
		for (int k = 0; k < getChildCount() - 1; k++) {
			TextView item = (TextView) getChildAt(k + 1);
			item.setTextColor(k == currentIndex ? Color.WHITE : k < mFinishedCount ? Color.GRAY : Color.BLACK);
			item.setBackgroundColor(k == currentIndex ? Color.rgb(0x2E, 0x86, 0xDE) : Color.TRANSPARENT);
		}
		String name = currentIndex >= 0 && currentIndex < mCourseCount ? mCourse[1][currentIndex] : "";
		mCenter.setText(name + "\n" + currentTimeRange + "\n" + mFinishedCount + "/" + mCourseCount);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cx = (r - l) / 2, cy = (b - t) / 2;
		int radius = Math.min(cx, cy) * 3 / 4;
		int n = getChildCount() - 1;
		for (int i = 0; i <= n; i++) {
			double angle = i == 0 ? 0 : 2 * Math.PI * (i - 1) / n - Math.PI / 2;
			int x = i == 0 ? cx : cx + (int) (radius * Math.cos(angle));
			int y = i == 0 ? cy : cy + (int) (radius * Math.sin(angle));
			int w = getChildAt(i).getMeasuredWidth(), h = getChildAt(i).getMeasuredHeight();
			getChildAt(i).layout(x - w / 2, y - h / 2, x + w / 2 + w % 2, y + h / 2 + h % 2);
		}
	}
}
