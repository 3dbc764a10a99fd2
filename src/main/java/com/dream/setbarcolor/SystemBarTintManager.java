/*
 * The constructor adds one hidden full-width view at the top of the window's decor view and one at
 * the bottom. Each is as tall as the platform's status or navigation bar dimension. The setters
 * only show, hide or recolour those two views, so they can be called in any order after
 * construction.
 */
package com.dream.setbarcolor;

import android.app.Activity;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a coloured view behind the translucent status and navigation bars.
 */
public class SystemBarTintManager {
	private final View mStatusBarView, mNavigationBarView;

	public SystemBarTintManager(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		mStatusBarView = addBar(decor, "status_bar_height", Gravity.TOP);
		mNavigationBarView = addBar(decor, "navigation_bar_height", Gravity.BOTTOM);
	}

	private static View addBar(ViewGroup decor, String dimen, int gravity) {
		Resources res = decor.getResources();
		// This looks the dimension up by name among the platform's resources. When it is absent
		// the id is 0 and the view gets zero height.
		int id = res.getIdentifier(dimen, "dimen", "android");
		View view = new View(decor.getContext());
		// Views start hidden, so nothing covers the bars until the tint is enabled.
		view.setVisibility(View.GONE);
		decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				id > 0 ? res.getDimensionPixelSize(id) : 0, gravity));
		return view;
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		mStatusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setStatusBarTintColor(int color) {
		mStatusBarView.setBackgroundColor(color);
	}

	public void setNavigationBarTintEnabled(boolean enabled) {
		mNavigationBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setNavigationBarTintColor(int color) {
		mNavigationBarView.setBackgroundColor(color);
	}
}
