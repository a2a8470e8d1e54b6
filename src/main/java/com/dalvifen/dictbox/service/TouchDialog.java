/*
 * Dialog that passes every touch event to an optional TouchListener before normal dispatch, and
 * opens with the soft keyboard hidden.
 */
package com.dalvifen.dictbox.service;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.WindowManager;

public class TouchDialog extends Dialog {
	public interface TouchListener {
		public void onTouchEvent(MotionEvent event);
	}
	
	TouchListener touchListener;
	public TouchDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setTouchListener(TouchListener listener){
		touchListener = listener;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only observes the event; the return value still comes from the default dispatch.
		if (touchListener != null){
			touchListener.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resize mode shrinks the dialog layout instead of letting the keyboard cover it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
    }
}
