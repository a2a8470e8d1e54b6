// Stand-in for DragSortController (com.mobeta.android.dslv): when a drag may start on a DragSortListView
// (drag init mode 0 = as soon as the finger moves, otherwise after a long press).
package com.mobeta.android.dslv;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class DragSortController {
    private static final int ON_DOWN = 0;

    private final DragSortListView listView;
    private int dragInitMode = ON_DOWN;

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragInitMode(int mode) {
        this.dragInitMode = mode;
    }

    boolean dragMayStart(MotionEvent ev) {
        return dragInitMode == ON_DOWN || ev.getEventTime() - ev.getDownTime() >= ViewConfiguration.getLongPressTimeout();
    }
}
