/*
 * Shows short centered messages, either in a layout inflated from R.layout.toast or in the
 * platform's own toast view restyled. Messages may be string resource IDs or any object, shown by
 * its toString.
 */
package com.peltavex.yige.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peltavex.yige.R;

/**
 * All methods share one Toast. Call init before toast or cancel, and initSystemToast before systemToast, or they
 * throw NullPointerException. A new message replaces the shown text instead of queueing.
 */
public class ToastUtils {
    static Toast mToast;

    static void initSystemToast(Context context) {
        mToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        View view = mToast.getView();
        ViewGroup group = (ViewGroup) view;
        // Assumes the default toast view is a ViewGroup whose first child is the message TextView.
        TextView messageView = (TextView) group.getChildAt(0);
        messageView.setGravity(Gravity.CENTER);
        messageView.setLineSpacing(1.2f, 1.2f);
        int textSize = context.getResources().getDimensionPixelSize(R.dimen.text_size_small);
        // The pixel dimension goes through px2sp because setTextSize(float) takes sp.
        messageView.setTextSize(DpSpDip2Px.px2sp(textSize));
        mToast.show();
        // Showing and cancelling at once leaves nothing on screen after setup.
        mToast.cancel();
    }

    static void systemToast(Object msg) {
        if (msg instanceof Integer) {
            mToast.setText((Integer) msg);
        } else {
            mToast.setText(msg.toString());
        }
        mToast.show();
    }
    
    /**
     * Set only by init and written by toast.
     */
    static TextView textView;
    
    public static void init(Context context) {
        mToast = new Toast(context);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        View view = LayoutInflater.from(context).inflate(R.layout.toast, null);
        textView = (TextView) view.findViewById(R.id.toast_text);
        mToast.setView(view);
        mToast.show();
        mToast.cancel();
    }
    public static void toast(Object msg) {
        // An Integer is read as a string resource ID, so toast(5) looks up resource 5 rather than
        // showing "5"; a null msg throws.
        if (msg instanceof Integer) {
            textView.setText((Integer) msg);
        } else {
            textView.setText(msg.toString());
        }
        mToast.show();
    }

    public static void cancel() {
        mToast.cancel();
    }

}
