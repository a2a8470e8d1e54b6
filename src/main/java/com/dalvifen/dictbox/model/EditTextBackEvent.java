/*
 * Text field that reports the back key to a listener before the soft keyboard handles it, passing
 * the current text along. onKeyPreIme fires the listener on each back release while one is set,
 * then passes the event on through the view's normal dispatch.
 */
package com.dalvifen.dictbox.model;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;

public class EditTextBackEvent extends AppCompatEditText {

    private ImeBackListener listener;

    public EditTextBackEvent(Context context) {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release is reported, so one press-and-release calls the listener once; with
        // no listener nothing is reported.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                event.getAction() == KeyEvent.ACTION_UP &&
                listener != null) {
            listener.onImeBack(this, getText().toString());
        }
        // The event goes through the view's dispatchKeyEvent rather than super.onKeyPreIme, and
        // that dispatch result is returned.
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(ImeBackListener listener) {
        this.listener = listener;
    }

    public static interface ImeBackListener {
        public void onImeBack(EditTextBackEvent ctrl, String text);
    }
}
