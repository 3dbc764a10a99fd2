package com.dream.viewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * A ViewPager that turns, flips, zooms or slides its two visible pages while the user scrolls
 * between them. The adapter hands each page view in through setObjectForPosition.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private static final float ZOOM_MAX = 0.5f;
	private static final float ROT_MAX = 15.0f;

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private final SparseArray<Object> mObjs = new SparseArray<Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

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

	/** f is the page's place relative to the screen: 0 centred, -1 off to the left, 1 off to the right. */
	private void transform(View v, float f) {
		float w = v.getWidth(), h = v.getHeight(), a = Math.abs(f);
		v.setPivotX(w / 2);
		v.setPivotY(h / 2);
		v.setTranslationX(0);
		v.setRotation(0);
		v.setRotationX(0);
		v.setRotationY(0);
		v.setScaleX(1);
		v.setScaleY(1);
		v.setAlpha(1);
		switch (mEffect) {
		case Standard:
			break;
		case Tablet:
			v.setRotationY(30 * f);
			break;
		case CubeIn:
			v.setPivotX(f < 0 ? 0 : w);
			v.setRotationY(-90 * f);
			break;
		case CubeOut:
			v.setPivotX(f < 0 ? w : 0);
			v.setRotationY(90 * f);
			break;
		case FlipVertical:
		case FlipHorizontal:
			// The page stays in place and turns over; its back half is hidden.
			v.setTranslationX(-f * w);
			if (mEffect == TransitionEffect.FlipVertical) {
				v.setRotationX(180 * f);
			} else {
				v.setRotationY(180 * f);
			}
			v.setAlpha(a > 0.5f ? 0 : 1);
			break;
		case Stack:
			// The incoming page waits under the outgoing one, growing as it is uncovered.
			if (f > 0) {
				v.setTranslationX(-f * w);
				v.setScaleX(1 - ZOOM_MAX * f);
				v.setScaleY(1 - ZOOM_MAX * f);
			}
			break;
		case ZoomIn:
		case ZoomOut:
			float s = mEffect == TransitionEffect.ZoomIn ? 1 - ZOOM_MAX * a : 1 + ZOOM_MAX * a;
			v.setScaleX(s);
			v.setScaleY(s);
			break;
		case RotateUp:
		case RotateDown:
			v.setPivotY(mEffect == TransitionEffect.RotateUp ? 0 : h);
			v.setRotation((mEffect == TransitionEffect.RotateUp ? -ROT_MAX : ROT_MAX) * f);
			break;
		case Accordion:
			v.setPivotX(f < 0 ? w : 0);
			v.setScaleX(1 - a);
			break;
		}
	}
}
