/*
 * Runs LoopView's scroll messages on the handler's thread: 1000 redraws the view, 2000 calls
 * LoopView.settle and 3000 calls reportSelected, and every message then reaches the base Handler.
 */
package com.dream.personalinfo.timepicker;

import android.os.Handler;
import android.os.Message;

/**
 * 滚动时回调的Handler
 */
final class MessageHandler extends Handler {

    final LoopView loopView;

    MessageHandler(LoopView loopView) {
        this.loopView = loopView;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1000) {
            loopView.invalidate();
        }

        if (message.what == 2000)
            LoopView.settle(loopView);
        else
            if (message.what == 3000)
                loopView.reportSelected();
        super.handleMessage(message);
    }
}
