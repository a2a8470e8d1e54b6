// Stand-in for DragSortListView (com.mobeta.android.dslv, a fork): a list whose rows are moved by dragging them up
// or down (the drop listener is told where a row went) and removed by swiping them sideways. The fork's
// confirm-remove listener is asked first when there is one, and removeItem(position) then removes.
package com.mobeta.android.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class DragSortListView extends ListView {
    private static final int IDLE = 0;
    private static final int DRAGGING = 1;
    private static final int SWIPING = 2;

    private DropListener dropListener;
    private RemoveListener removeListener;
    private ConfirmRemoveListener confirmRemoveListener;
    private DragSortController controller;

    private final int touchSlop;
    private int state = IDLE;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View movingRow;

    public DragSortListView(Context context) {
        this(context, null);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFloatViewManager(DragSortController manager) {
        this.controller = manager;
    }

    public void setDropListener(DropListener listener) {
        this.dropListener = listener;
    }

    public void setRemoveListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    public void setConfirmRemoveListener(ConfirmRemoveListener listener) {
        this.confirmRemoveListener = listener;
    }

    /** The remove listener takes the row out of the adapter. */
    public void removeItem(int which) {
        if (removeListener != null) {
            removeListener.remove(which);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || super.onTouchEvent(ev);
    }

    /** Follows one gesture; true while it is a drag or a swipe, whose events the list then keeps. */
    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                state = IDLE;
                downX = ev.getX();
                downY = ev.getY();
                downPosition = pointToPosition((int) downX, (int) downY);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (state == IDLE && downPosition != INVALID_POSITION) {
                    if (Math.abs(dy) > touchSlop && Math.abs(dy) >= Math.abs(dx) && dropListener != null
                            && (controller == null || controller.dragMayStart(ev))) {
                        begin(DRAGGING, ev);
                    } else if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                            && (removeListener != null || confirmRemoveListener != null)) {
                        begin(SWIPING, ev);
                    }
                }
                if (state == DRAGGING && movingRow != null) {
                    movingRow.setTranslationY(dy);
                } else if (state == SWIPING && movingRow != null) {
                    movingRow.setTranslationX(dx);
                }
                return state != IDLE;
            case MotionEvent.ACTION_UP:
                if (state == DRAGGING) {
                    finish();
                    int to = positionAt(ev.getY());
                    if (to != INVALID_POSITION && to != downPosition) {
                        dropListener.drop(downPosition, to);
                    }
                    return true;
                }
                if (state == SWIPING) {
                    boolean farEnough = Math.abs(ev.getX() - downX) > getWidth() / 3f;
                    finish();
                    if (farEnough) {
                        if (confirmRemoveListener != null) {
                            confirmRemoveListener.confirmRemove(downPosition);
                        } else {
                            removeItem(downPosition);
                        }
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                boolean wasMoving = state != IDLE;
                finish();
                return wasMoving;
            default:
                return state != IDLE;
        }
    }

    private void begin(int newState, MotionEvent ev) {
        state = newState;
        movingRow = getChildAt(downPosition - getFirstVisiblePosition());
        // The list's own tap, long-press and scroll handling stops here.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }

    private void finish() {
        if (movingRow != null) {
            movingRow.setTranslationX(0);
            movingRow.setTranslationY(0);
        }
        movingRow = null;
        state = IDLE;
    }

    /** The row under y, or the first or last shown row when y is above or below them. */
    private int positionAt(float y) {
        int count = getChildCount();
        if (count == 0) {
            return INVALID_POSITION;
        }
        for (int k = 0; k < count; k++) {
            if (y < getChildAt(k).getBottom()) {
                return getFirstVisiblePosition() + k;
            }
        }
        return getFirstVisiblePosition() + count - 1;
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /** Asked before a swiped row is removed (the fork's addition); calls removeItem(position) to remove it. */
    public interface ConfirmRemoveListener {
        void confirmRemove(int position);
    }
}
