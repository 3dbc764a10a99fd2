/*
 * Timer task that scrolls a LoopView a fixed distance to the target item. The first run sets
 * remaining to the item gap times the row height. Each run then moves totalScrollY 10 pixels
 * toward the target and posts 1000. When less than one pixel remains, it cancels its Timer and
 * posts 2000.
 */
package com.dream.personalinfo.timepicker;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 单次滚动的任务
 */
final class MyTimerTask extends TimerTask {

    final LoopView loopView;

    final int target;

    final Timer timer;

    float remaining;

    float speed;

    MyTimerTask(LoopView loopView, int target, Timer timer) {
        this.loopView = loopView;
        this.target = target;
        this.timer = timer;
        remaining = 2.147484E09F;
        speed = 0.0F;
    }

    @Override
    public final void run() {
        if (remaining == 2.147484E09F) {
            remaining = (target - LoopView.getSelectItem(loopView)) * loopView.rowHeightMultiplier * loopView.textHeight;
            if (target > LoopView.getSelectItem(loopView))
                speed = -1000F;
            else
                speed = 1000F;
        }
        if (Math.abs(remaining) < 1.0F) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        } else {
            int step = (int) ((10F * speed) / 1000F);
            if (Math.abs(remaining) < Math.abs(step))
                step = (int) (-remaining);
            loopView.totalScrollY = (loopView.totalScrollY - step);
            remaining = remaining + step;
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
