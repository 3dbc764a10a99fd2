/*
 * Timer task that plays out a fling on a LoopView. Each run shifts loopView.totalScrollY by a step
 * proportional to the current speed, moves the speed 20 closer to zero, and posts message 1000 to
 * redraw. Once the speed is within 20 of zero, it cancels its Timer and posts 2000. When the view
 * does not loop, a scroll past either end is clamped to that end and given a small speed in the
 * opposite direction.
 */
package com.dream.personalinfo.timepicker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 循环滚动的任务
 */
final class LoopTimerTask extends TimerTask {

    final LoopView loopView;
    final float initialSpeed;
    final Timer timer;
    float speed;

    LoopTimerTask(LoopView loopView, float initialSpeed, Timer timer) {
        this.loopView = loopView;
        this.initialSpeed = initialSpeed;
        this.timer = timer;
        // This value marks speed as not yet set; the first run replaces it with the initial speed
        // capped at ±2000.
        speed = 2.147484E09F;
    }

    @Override
    public final void run() {
        if (speed == 2.147484E09F) {
            if (Math.abs(initialSpeed) > 2000F) {
                if (initialSpeed > 0.0F) {
                    speed = 2000F;
                } else {
                    speed = -2000F;
                }
            } else {
                speed = initialSpeed;
            }
        }
        if (Math.abs(speed) >= 0.0F && Math.abs(speed) <= 20F) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        } else {
            // Speed 2000 gives (int)(20000/300) = 66 pixels per run.
            int step = (int) ((10F * speed) / 300F);
            loopView.totalScrollY = (loopView.totalScrollY - step);
            if (!loopView.isLoop) {
                if (loopView.totalScrollY <= (int) (-loopView.position * (loopView.rowHeightMultiplier * loopView.textHeight))) {
                    // Speed 40 drops to 20 below, so the next run stops.
                    speed = 40F;
                    loopView.totalScrollY = (int) (-loopView.position * (loopView.rowHeightMultiplier * loopView.textHeight));
                } else if (loopView.totalScrollY >= (int) ((loopView.arrayList.size() - 1 - loopView.position) * (loopView.rowHeightMultiplier * loopView.textHeight))) {
                    loopView.totalScrollY = (int) ((loopView.arrayList.size() - 1 - loopView.position) * (loopView.rowHeightMultiplier * loopView.textHeight));
                    speed = -40F;
                }
            }
            if (speed < 0.0F) {
                speed = speed + 20F;
            } else {
                speed = speed - 20F;
            }
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
