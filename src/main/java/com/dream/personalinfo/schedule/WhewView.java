/*
 * Draws a pulsing ripple of rings. start() records the start time and invalidates, and each onDraw
 * works out every ring's radius and fade from the time since then and posts the next animation
 * frame. stop() clears the flag, so the next onDraw returns before posting and the frame chain
 * ends.
 */
package com.dream.personalinfo.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ripple behind the avatar: while started, WAVES rings grow from the centre to the edge and fade,
 * one every PERIOD / WAVES ms.
 */
public class WhewView extends View {
	private static final long PERIOD = 2400;
	private static final int WAVES = 3;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mStarting = false;
	private long mStartTime;

	public WhewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isStarting() {
		return mStarting;
	}

	public void start() {
		mStarting = true;
		mStartTime = SystemClock.uptimeMillis();
		invalidate();
	}

	public void stop() {
		mStarting = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!mStarting) {
			return;
		}
		float max = Math.min(getWidth(), getHeight()) / 2f;
		// This is the fraction of the current period, from 0 to 1. For example, 3000 ms after
		// start gives 3000 % 2400 = 600, and 600 / 2400 = 0.25.
		float elapsed = (SystemClock.uptimeMillis() - mStartTime) % PERIOD / (float) PERIOD;
		for (int i = 0; i < WAVES; i++) {
			// Rings sit a third of a period apart, so an elapsed of 0.25 puts them at 0.25, 0.58
			// and 0.92 of the radius. Alpha 160 * (1 - phase) gives them 120, 67 and 13.
			float phase = (elapsed + i / (float) WAVES) % 1f;
			mPaint.setColor(Color.argb((int) (160 * (1 - phase)), 0x2E, 0x86, 0xDE));
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, max * phase, mPaint);
		}
		postInvalidateOnAnimation();
	}
}
