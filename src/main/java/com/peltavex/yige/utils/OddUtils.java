/*
 * Shows the soft keyboard for a view after a short delay.
 */
package com.peltavex.yige.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.peltavex.yige.ui.base.SafeActivityHandler;

public class OddUtils {

    private OddUtils() {

    }

    public static void showInputMethod(final Activity activity, final View view){
        // The work runs 500 ms later, when the empty message posted below is handled, rather than
        // at once.
        new SafeActivityHandler(activity) {
            @Override
            public void handleMessage(Message msg) {
                InputMethodManager m = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                m.showSoftInput(view, 0);
                try {
                    // Puts the cursor after the last character of an EditText; any exception here
                    // is ignored, so the keyboard request above still stands.
                    if (view instanceof EditText) {
                        ((EditText) view).setSelection((((EditText) view).getText().toString().length()));
                    }
                } catch (Exception ex) {

                }
            }
        }.sendEmptyMessageDelayed(0,500);
    }
}
