/*
 * Static helper that shows or hides the loading overlay inside mainView, starting or stopping the
 * frame animation on its loading image's background. mainView must contain anim_bk holding an
 * ImageView whose background is an AnimationDrawable.
 */
package com.dream.personalinfo.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dream.personalinfo.R;

public class LoadingView {
	public static void ProcessView(Context context, View mainView, boolean bShow) {
		if (mainView == null)
			return;
		RelativeLayout anim_bk = (RelativeLayout) mainView.findViewById(R.id.anim_bk);
		if (bShow) {
			ImageView mLoading = (ImageView) anim_bk.findViewById(R.id.loading);
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
			mAnimationDrawable.start();
			// With one-shot turned off, the frames loop until hiding stops them.
			mAnimationDrawable.setOneShot(false);
			anim_bk.setVisibility(View.VISIBLE);
		} else {
			ImageView mLoading = (ImageView) anim_bk.findViewById(R.id.loading);
			AnimationDrawable mAnimationDrawable = (AnimationDrawable) mLoading.getBackground();
			mAnimationDrawable.stop();
			anim_bk.setVisibility(View.GONE);

		}

	}

}
