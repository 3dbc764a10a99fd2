/*
 * Keeps the centred row as position plus a pixel offset, totalScrollY, with one row being
 * rowHeightMultiplier * textHeight pixels. Drags change the offset directly. Flings and taps start
 * a Timer task ticking every 10 ms, and cancelTimer ends any earlier one first, so at most one
 * runs. Work from timer threads is meant to come back through handler, whose settle step turns the
 * offset into a new position and then reports the row. getSelectItem is the single rule for which
 * row counts as selected; reading, reporting and settling all use it.
 */
package com.dream.personalinfo.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * A wheel of text rows. Dragging scrolls it, a fling spins it (LoopTimerTask), a tap scrolls the
 * tapped row to the centre (MyTimerTask); when it stops it settles on the row nearest the centre
 * and reports that row to its LoopListener. Without setNotLoop the rows wrap around.
 */
public class LoopView extends View {

    /**
     * Only the measured height uses this count; onDraw adds one more row on each side so rows can
     * slide in at the edges.
     */
    private static final int ITEMS_VISIBLE = 5;

    /** A MessageHandler: 1000 redraws, 2000 settles (settle), 3000 reports the row (reportSelected). */
    Handler handler;
    /** Pixels scrolled away from row position. */
    int totalScrollY;
    /**
     * When true, indices wrap modulo the list size; setNotLoop switches to clamping at both ends.
     */
    boolean isLoop = true;
    /** The row shown at the centre when totalScrollY is 0. */
    int position;
    /** Row height as a multiple of textHeight, the text height in px. */
    float rowHeightMultiplier = 2.0F;
    int textHeight;
    List<String> arrayList = new ArrayList<String>();

    private LoopListener listener;
    private Timer timer;
    private final GestureDetector gestureDetector;
    private final Paint paintText;
    private final Paint paintCenter;
    private final Paint paintLine;
    private float lastY;

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new MessageHandler(this);
        float density = getResources().getDisplayMetrics().scaledDensity;
        // This is 20 sp in pixels. At a scaled density of 2 it gives 40 px, so a row is 80 px.
        textHeight = (int) (20 * density);
        paintText = textPaint(0xFFAFAFAF);
        paintCenter = textPaint(0xFF313131);
        paintLine = new Paint();
        paintLine.setColor(0xFFC5C5C5);
        paintLine.setStrokeWidth(density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                cancelTimer();
                timer = new Timer(true);
                // The fling's vertical velocity goes to the task along with its own timer.
                timer.schedule(new LoopTimerTask(LoopView.this, velocityY, timer), 0L, 10L);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The tap's distance from the centre is rounded to whole rows. With 80 px rows, a
                // tap 100 px below the centre gives round(1.25) = 1, the next row.
                int target = getSelectItem(LoopView.this) + Math.round((e.getY() - getHeight() / 2F) / (rowHeightMultiplier * textHeight));
                if (!isLoop) {
                    // Without looping the target is clamped to a real row; with looping it may lie
                    // outside 0..size-1.
                    target = Math.max(0, Math.min(arrayList.size() - 1, target));
                }
                scrollTo(target);
                return true;
            }
        });
    }

    private Paint textPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(textHeight);
        paint.setTextAlign(Paint.Align.CENTER);
        return paint;
    }

    public void setList(List<String> list) {
        // null becomes an empty list. The given list is held, not copied, so later changes to it
        // show on the next draw.
        arrayList = list == null ? new ArrayList<String>() : list;
        // Only a list shorter than position moves the selection. Going from 31 days to 28 while on
        // index 30 moves to 27 and drops any offset.
        if (!arrayList.isEmpty() && position > arrayList.size() - 1) {
            position = arrayList.size() - 1;
            totalScrollY = 0;
        }
        invalidate();
    }

    public void setNotLoop() {
        isLoop = false;
    }

    public void setListener(LoopListener listener) {
        this.listener = listener;
    }

    /** Shows row index at once, without telling the listener. */
    public void setCurrentItem(int index) {
        cancelTimer();
        if (!arrayList.isEmpty()) {
            // On an empty list the index is stored unclamped and is used once rows arrive.
            index = Math.max(0, Math.min(arrayList.size() - 1, index));
        }
        position = index;
        totalScrollY = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return getSelectItem(this);
    }

    /** The number in the current row: "05月" gives 5; 0 when there is none. */
    public int getCurrentData() {
        if (arrayList.isEmpty()) {
            return 0;
        }
        // "05月" loses the suffix to "05" and then one leading zero to "5", giving 5. "2024年" gives
        // 2024, and text that is no number gives 0.
        String data = arrayList.get(getSelectItem(this)).replaceAll(" ", "");
        if (data.endsWith("年") || data.endsWith("月") || data.endsWith("日")) {
            data = data.substring(0, data.length() - 1);
        }
        if (data.startsWith("0")) {
            data = data.substring(1);
        }
        try {
            return Integer.parseInt(data);
        } catch (Exception e) {
            return 0;
        }
    }

    /** The row nearest the centre. */
    static int getSelectItem(LoopView loopView) {
        int size = loopView.arrayList.size();
        if (size == 0) {
            // With no rows the stored position is returned, since no index can be checked against
            // a size.
            return loopView.position;
        }
        // The offset is rounded to whole rows: with 80 px rows, 130 px gives round(1.625) = 2 rows
        // past position.
        int index = loopView.position + Math.round(loopView.totalScrollY / (loopView.rowHeightMultiplier * loopView.textHeight));
        if (loopView.isLoop) {
            // The double modulo keeps negative indices in range: -1 with 12 rows gives 11.
            return (index % size + size) % size;
        }
        return Math.max(0, Math.min(size - 1, index));
    }

    /** Settles: the nearest row becomes position with no offset, then the row is reported. */
    static void settle(LoopView loopView) {
        // The selection must be read before the offset is zeroed, because getSelectItem depends on
        // both.
        loopView.position = getSelectItem(loopView);
        loopView.totalScrollY = 0;
        loopView.invalidate();
        // The report goes through handler, so reportSelected runs on the handler's thread after
        // the settled state is in place.
        loopView.handler.sendEmptyMessage(3000);
    }

    void reportSelected() {
        if (listener != null) {
            listener.onItemSelect(getSelectItem(this));
        }
    }

    private void scrollTo(int target) {
        cancelTimer();
        timer = new Timer(true);
        timer.schedule(new MyTimerTask(this, target, timer), 0L, 10L);
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Touching the wheel stops any fling or tap scroll so the finger takes over.
            cancelTimer();
            lastY = event.getY();
            if (getParent() != null) {
                // This keeps a scrolling parent from taking the vertical drag away.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // dy is truncated to whole pixels, and lastY moves by exactly dy. From lastY 100 to y
            // 97.6 gives dy 2 and lastY 98, so the 0.4 px left over counts toward the next move.
            int dy = (int) (lastY - event.getY());
            lastY -= dy;
            totalScrollY += dy;
            if (!isLoop) {
                float rowHeight = rowHeightMultiplier * textHeight;
                // Without looping, the offset stays between the first and last rows. With 12 rows,
                // position 3 and 80 px rows, that is -240 to 640 px.
                totalScrollY = (int) Math.max(-position * rowHeight,
                        Math.min((arrayList.size() - 1 - position) * rowHeight, totalScrollY));
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // When the detector handled the lift as a fling or tap, its own scroll is already
            // running; otherwise the wheel scrolls to the nearest row.
            if (!handled) {
                scrollTo(getSelectItem(this));
            }
            break;
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height asks for five rows, 400 px with 80 px rows, subject to the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (rowHeightMultiplier * textHeight * ITEMS_VISIBLE), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = arrayList.size();
        float rowHeight = rowHeightMultiplier * textHeight;
        float centerY = getHeight() / 2F;
        if (size > 0) {
            // change is the whole rows scrolled and offset the pixel remainder: 130 px gives 1 row
            // and 50 px. Java's truncation toward zero gives -1 row and -50 px for -130.
            int change = (int) (totalScrollY / rowHeight);
            float offset = totalScrollY - change * rowHeight;
            // k runs from -3 to 3, seven rows: the five visible ones plus one partly shown at each
            // edge.
            for (int k = -ITEMS_VISIBLE / 2 - 1; k <= ITEMS_VISIBLE / 2 + 1; k++) {
                int index = position + change + k;
                if (isLoop) {
                    index = (index % size + size) % size;
                } else if (index < 0 || index >= size) {
                    continue;
                }
                float y = centerY + k * rowHeight - offset;
                // Only the row within half a row of the centre is drawn in the dark paint.
                Paint paint = Math.abs(y - centerY) < rowHeight / 2 ? paintCenter : paintText;
                // Adding a third of the text height to the baseline roughly centres the glyphs on
                // y.
                canvas.drawText(arrayList.get(index), getWidth() / 2F, y + textHeight / 3F, paint);
            }
        }
        // The two lines mark the centre row's band, one row high.
        canvas.drawLine(0, centerY - rowHeight / 2, getWidth(), centerY - rowHeight / 2, paintLine);
        canvas.drawLine(0, centerY + rowHeight / 2, getWidth(), centerY + rowHeight / 2, paintLine);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is cancelled so no task keeps running for a view that has left the window.
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
