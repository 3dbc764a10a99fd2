/*
 * A single page of a stepwise area picker that lists the DistrictInfo entries in its stack through
 * SelectAreaAdapter. It scrolls to the entry whose id matches AddSchoolActivity.mAreaId at this
 * page's position. It shows the loading or reload view according to the static
 * AddSchoolActivity.mCurrentStatus. The stack is held by reference, not copied, so the owner
 * changes it and then calls notifyAdapter. The reload button hands the fetch back to
 * AddSchoolActivity.getDistricts.
 */
package com.dream.personalinfo.fragment.area;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.adapter.SelectAreaAdapter;
import com.dream.info.DistrictInfo;
import com.dream.personalinfo.AddSchoolActivity;
import com.dream.personalinfo.R;
import com.dream.personalinfo.view.LoadingView;

import java.util.Stack;

@SuppressLint("InflateParams")
public class AreaFragment extends Fragment implements OnClickListener {

	/**
	 * Index into AddSchoolActivity.mAreaId; page 2 gets its own handling in getPageInfo and
	 * onClick.
	 */
	private int mPosition;
	Stack<DistrictInfo> mArea;
	ListView mListView;
	SelectAreaAdapter mAdapter;
	private View mRootView;
	Activity mActivity;
	OnClickListener mListener;
	private View mReloadLayout;

	// For the framework's re-creation. The activity builds its own pages again, so a restored page
	// keeps an empty list.
	public AreaFragment() {
		this(0, new Stack<DistrictInfo>(), null);
	}

	public AreaFragment(int position, Stack<DistrictInfo> area,
			OnClickListener listener) {
		mPosition = position;
		mArea = area;
		mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		// Inflated without a parent, which is why the class suppresses the InflateParams lint
		// check.
		mRootView = inflater.inflate(R.layout.fragment_area, null);
		mListView = (ListView) mRootView.findViewById(R.id.area_list);

		mAdapter = new SelectAreaAdapter(mActivity, mArea, mPosition, mListener);
		mListView.setAdapter(mAdapter);
		// Picks the first entry whose id equals the id stored for this page: with mPosition 1 and
		// mAreaId[1] equal to the id at index 3, the list scrolls to row 3. With no match the list
		// stays at the top.
		if (mArea != null && mArea.size() > 0) {
			for (int i = 0; i < mArea.size(); i++) {
				if (mArea.get(i).id == AddSchoolActivity.mAreaId[mPosition]) {
					mListView.setSelection(i);
					break;
				}
			}
		}
		TextView reload_btn = (TextView) mRootView.findViewById(R.id.reload_btn);
		reload_btn.setOnClickListener(this);
		mReloadLayout = mRootView.findViewById(R.id.reload_layout);

		// Must come after mReloadLayout is looked up, because showReload does nothing while that
		// view is null.
		getPageInfo();
		return mRootView;
	}

	/**
	 * For GETNULL, loading is hidden and the reload view shows only when the list is empty. For
	 * GETPROVINCE, every page shows loading. For any other status only page 2 shows loading, and
	 * the other pages keep their current views.
	 */
	public void getPageInfo() {
		if (AddSchoolActivity.mCurrentStatus == AddSchoolActivity.GETNULL) {
			if (mArea.isEmpty()) {
				showLoading(false);
				showReload(true);
			} else {
				showLoading(false);
				showReload(false);
			}
		} else if (AddSchoolActivity.mCurrentStatus == AddSchoolActivity.GETPROVINCE) {
			showLoading(true);
			showReload(false);

		} else if (mPosition == 2) {
			showLoading(true);
			showReload(false);

		}
	}

	/**
	 * A position of -1 refreshes the rows but keeps the scroll where it is.
	 */
	public void notifyAdapter(int position) {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		if (mListView != null && position != -1) {
			mListView.setSelection(position);
		}
	}

	public void showReload(boolean isShow) {
		if (mReloadLayout != null) {
			mReloadLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Does nothing before onCreateView has set mRootView.
	 */
	public void showLoading(boolean isShow) {
		if (mRootView != null) {
			LoadingView.ProcessView(mActivity, mRootView, isShow);
			System.out.println("showLoading__isShow = " + isShow
					+ "__mPosition = " + mPosition + "__mV = " + mRootView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reload_btn:
			if (mActivity instanceof AddSchoolActivity) {
				// When page 2 already has a parent id in mAreaId[1], only this page shows loading
				// and only that parent's children are fetched. Otherwise every page is set to
				// loading and the fetch starts again with -1.
				if (mPosition == 2) {
					if (AddSchoolActivity.mAreaId[1] > 0) {
						LoadingView.ProcessView(mActivity, mRootView, true);
						((AddSchoolActivity) mActivity).getDistricts(
								AddSchoolActivity.mAreaId[1], -1, true);
					} else {
						((AddSchoolActivity) mActivity).setAllLoading();
						((AddSchoolActivity) mActivity).getDistricts(-1, 2,
								false);
					}
				} else {
					((AddSchoolActivity) mActivity).setAllLoading();
					((AddSchoolActivity) mActivity).getDistricts(-1, 2, false);
				}
			}
			break;

		default:
			break;
		}
	}
}
