/*
 * Compound view that inflates the bookitem layout into itself and exposes its cover image, edition
 * name, subject name and click image as public fields for callers to fill. Every constructor runs
 * initView, so the fields are set once construction returns.
 */
package com.dream.personalinfo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dream.personalinfo.R;

/**
 * 用于显示书的自定义控件
 */
@SuppressLint("InflateParams")
public class BookItem extends LinearLayout {
	public NetworkImageView mBookCover;
	public TextView mBookEditionName;
	public TextView mSubjectName;
	public ImageView mItemClick;
	public int mSubject = 1;

	public BookItem(Context context) {
		super(context);
		initView(context);
	}

	public BookItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public BookItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		// Inflated without a parent, so the explicit MATCH_PARENT params passed to addView size
		// the child to fill this layout.
		View view = LayoutInflater.from(context).inflate(R.layout.bookitem, null);
		mBookCover = (NetworkImageView) view.findViewById(R.id.book_cover);
		mBookEditionName = (TextView) view.findViewById(R.id.bookEditionName);
		mSubjectName = (TextView) view.findViewById(R.id.subjectName);
		mItemClick = (ImageView) view.findViewById(R.id.item_click);
		addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

}
