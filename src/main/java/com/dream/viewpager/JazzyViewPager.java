package com.dream.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * A ViewPager that can tilt its two visible pages about their bottom edges while the user scrolls
 * between them. The adapter hands each page view in through setObjectForPosition.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, RotateDown
	}

	private static final float ROT_MAX = 15.0f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private final SparseArray<Object> mObjs = new SparseArray<Object>();

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	private View findViewFromObject(int position) {
		Object o = mObjs.get(position);
		return o instanceof View && ((View) o).getParent() == this ? (View) o : null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		if (left != null) {
			transform(left, -offset);
		}
		if (right != null) {
			transform(right, 1 - offset);
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}

	/** position is the page's place relative to the screen: 0 centred, -1 off to the left, 1 off to the right. */
	private void transform(View v, float position) {
		v.setPivotX(v.getWidth() / 2f);
		v.setPivotY(v.getHeight());
		v.setRotation(mEffect == TransitionEffect.RotateDown ? ROT_MAX * position : 0);
	}
}
