/*
 * Dialog fragment that shows the pages in mFragments inside a ViewPager and closes when its root
 * area is tapped. onCreate sets the style before any view exists. onCreateView then inflates the
 * layout, wires a state-saving pager adapter over mFragments through the child fragment manager,
 * and registers this fragment as the root's click listener. Fill the page list before onCreateView
 * runs, because the offscreen limit is fixed from its size there.
 */
package com.dream.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dream.personalinfo.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAreaDialog extends DialogFragment implements View.OnClickListener{
    Context mContext;
    // For the framework's re-creation; the pages in mFragments are not restored.
    public SelectAreaDialog() {
        super();
    }
    public SelectAreaDialog(Context c) {
        super();
        mContext = c;
    }
    ViewPager mAreaInfo;
    List<Fragment> mFragments = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog_icon_choose);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_select_area, container);
        mAreaInfo = (ViewPager) rootView.findViewById(R.id.area_info);
        System.out.println("mAreaInfo = " + mAreaInfo);
        // Keeps every page alive instead of only the neighbours of the current one. ViewPager
        // raises values below 1 to 1, so an empty list still gets a limit of 1.
        mAreaInfo.setOffscreenPageLimit(mFragments.size());
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager());
        mAreaInfo.setAdapter(adapter);
        View root = rootView.findViewById(R.id.area_root);
        root.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.area_root:
                dismiss();
                break;
            default:
                break;
        }
    }

    class FragmentPagerAdapter extends FragmentStatePagerAdapter {
        public FragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // An index past the end of the list returns the first page; for example, with two
            // pages getItem(3) gives mFragments.get(0).
            return i < mFragments.size() ? mFragments.get(i) : mFragments.get(0);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }
}
