/*
 * An EditText that reports the back key to an optional BackKeyListener before the input method
 * handles it, then passes the event on unchanged.
 */
package com.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {
    BackKeyListener backKeyListener;
    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // There is no check on the key action, so one press notifies the listener for both the
        // down and the up event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(backKeyListener!=null) {
                backKeyListener.onBackKey();
            }
        }

        return super.dispatchKeyEventPreIme(event);
    }

    public void setOnBackKeyListener(BackKeyListener backKeyListener) {
        this.backKeyListener= backKeyListener;
    }

    public interface BackKeyListener {
       void onBackKey();
    }
}
