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

    MyTimerTask(LoopView loopview, int i, Timer timer) {
        loopView = loopview;
        target = i;
        this.timer = timer;
        remaining = 2.147484E09F;
        speed = 0.0F;
    }

    @Override
    public final void run() {
        if (remaining == 2.147484E09F) {
            remaining = (float) ((target - LoopView.getSelectItem(loopView)) * loopView.l) * loopView.h;
            if (target > LoopView.getSelectItem(loopView))
                speed = -1000F;
            else
                speed = 1000F;
        }
        if (Math.abs(remaining) < 1.0F) {
            timer.cancel();
            loopView.handler.sendEmptyMessage(2000);
        } else {
            int i = (int) ((10F * speed) / 1000F);
            if (Math.abs(remaining) < (float) Math.abs(i))
                i = (int) (-remaining);
            loopView.totalScrollY = (loopView.totalScrollY - i);
            remaining = remaining + (float) i;
            loopView.handler.sendEmptyMessage(1000);
        }
    }
}
