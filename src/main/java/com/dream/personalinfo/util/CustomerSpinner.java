/*
 * Spinner whose click opens a PopupWindow of eight type options instead of the stock dropdown.
 * Picking an option stores its text in mText and a numeric code in mType, passes the text to a
 * SelectBookActivity host, moves the disabled mark to it, and posts MSG_SPINNER_SELECTBOOKTYPE.
 * Opening and closing the popup post MSG_SPINNER_SHOW and MSG_SPINNER_HIDE. All messages go
 * through the Handler given to setHandler, so it must be set before the first click, and setGrade
 * changes the label of the second option.
 */
package com.dream.personalinfo.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.dream.personalinfo.R;
import com.dream.personalinfo.SelectBookActivity;

/**
 * 规定书籍类型的自定义Spinner
 */
@SuppressLint({ "InflateParams", "ClickableViewAccessibility" })
public class CustomerSpinner extends Spinner implements View.OnClickListener {
	Handler mHandler;
	// Array order fixes each option's index, which onClick reads back from the view tag.
	private final int[] IDS = { R.id.type1, R.id.type2, R.id.type3, R.id.type4, R.id.type5, R.id.type6, R.id.type7, R.id.type8 };
	public String mText;
	private final TextView[] mTypes = new TextView[IDS.length];
	// Indexed by grade - 9, so only grades 9 to 11 have a label.
	private final int[] TEXTIDS = { R.string.type_grade10, R.string.type_grade11, R.string.type_grade12 };
	public PopupWindow dialog = null;
	public int mCurIndex = 0;
	// Index of the option shown disabled as the current choice; it is kept when the popup is
	// rebuilt.
	private int mPreIndex = 0;
	private int mGrade = -1;
	public int mType = -1;
	SelectBookActivity mActivity;

	public CustomerSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (context instanceof SelectBookActivity) {
			mActivity = (SelectBookActivity) context;
		}
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public void setGrade(int grade) {
		mGrade = grade;
		// mTypes is empty until the first performClick, so before that only mGrade is stored, and
		// it is applied when the popup opens.
		if (mTypes[1] != null) {
			mTypes[1].setText(TEXTIDS[grade - 9]);
		}

	}

	@Override
	public boolean performClick() {
		try {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);
		} catch (Exception e) {
		}

		Context context = getContext();
		// A new view tree is inflated on each click, so mTypes always points at the popup being
		// shown.
		View view = LayoutInflater.from(context).inflate(R.layout.customer_spinner, null);
		for (int i = 0; i < IDS.length; i++) {
			mTypes[i] = (TextView) view.findViewById(IDS[i]);
			mTypes[i].setTag(i);
			mTypes[i].setOnClickListener(this);
		}
		if (mGrade >= 9) {
			mTypes[1].setText(TEXTIDS[mGrade - 9]);

		}
		mTypes[mPreIndex].setEnabled(false);
		ImageView bk = (ImageView) view.findViewById(R.id.bk);
		bk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		});
		// The back image's handler nulls dialog, so the next click builds a new PopupWindow.
		if (dialog == null)
			dialog = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));// 设置空的背景,要不然不能点击Outside
		dialog.setContentView(view);
		dialog.setTouchable(true);
		dialog.setOutsideTouchable(true);
		dialog.setFocusable(true);
		dialog.setAnimationStyle(R.style.spinner_animation);
		dialog.showAsDropDown(CustomerSpinner.this, 0, 0);

		sendMessage(SelectBookActivity.MSG_SPINNER_SHOW);
		System.out.println("showAsDropDown show");
		dialog.setWidth(LayoutParams.MATCH_PARENT);
		dialog.setHeight(LayoutParams.WRAP_CONTENT);

		dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				System.out.println("showAsDropDown dismiss");
				sendMessage(SelectBookActivity.MSG_SPINNER_HIDE);
				if (getTag() == null) {
				}
			}
		});

		if (getSelectedItemId() == 0) {
			setSpinnerExpandBg();
		}
		return true;
	}

	public void setSpinnerExpandBg() {
		if (getTag() == null) {
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		ev.getAction();
		return super.onTouchEvent(ev);
	}

	private void sendMessage(int what) {
		Message message = new Message();
		message.what = what;
		mHandler.sendMessage(message);
	}

	public String getText() {
		return mText;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		mText = mTypes[position].getText().toString();
		if (mActivity != null) {
			mActivity.setBookType(mText);
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		// Type codes: 0 gives -1, 1 gives grade + 1 (grade 10 gives 11), 2 to 6 give 21 to 25, and
		// 7 gives 30.
		if (position == 0) {
			mType = -1;
		} else if (position == 1) {
			mType = mGrade + 1;
		} else if (position >= 2 && position <= 6) {
			mType = position + 19;
		} else {
			mType = 30;
		}

		// 更换选中项
		mTypes[mPreIndex].setEnabled(true);
		mTypes[position].setEnabled(false);
		mPreIndex = position;

		// Sent after mText and mType are set, so the receiver sees the new choice.
		sendMessage(SelectBookActivity.MSG_SPINNER_SELECTBOOKTYPE);

	}

}
