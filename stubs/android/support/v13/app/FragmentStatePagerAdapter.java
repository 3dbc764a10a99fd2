// Stand-in for the support-v13 library's FragmentStatePagerAdapter (not served by any registry):
// a small pager adapter over android.app fragments, written from its callers.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Each page is the fragment getItem(position) gives, added to the pager's container when the
 * pager asks for it and removed (its state kept for the next time) when the pager lets it go.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
	private final FragmentManager mFragmentManager;
	private FragmentTransaction mTransaction;
	private final List<Fragment> mPages = new ArrayList<Fragment>();
	private final List<Fragment.SavedState> mStates = new ArrayList<Fragment.SavedState>();

	public FragmentStatePagerAdapter(FragmentManager fm) {
		mFragmentManager = fm;
	}

	public abstract Fragment getItem(int position);

	private FragmentTransaction transaction() {
		if (mTransaction == null) {
			mTransaction = mFragmentManager.beginTransaction();
		}
		return mTransaction;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (position < mPages.size() && mPages.get(position) != null) {
			return mPages.get(position);
		}
		Fragment fragment = getItem(position);
		if (position < mStates.size() && mStates.get(position) != null && !fragment.isAdded()) {
			fragment.setInitialSavedState(mStates.get(position));
		}
		while (mPages.size() <= position) {
			mPages.add(null);
		}
		mPages.set(position, fragment);
		transaction().add(container.getId(), fragment);
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		while (mStates.size() <= position) {
			mStates.add(null);
		}
		mStates.set(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
		if (position < mPages.size()) {
			mPages.set(position, null);
		}
		transaction().remove(fragment);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (mTransaction != null) {
			mTransaction.commitAllowingStateLoss();
			mTransaction = null;
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}
