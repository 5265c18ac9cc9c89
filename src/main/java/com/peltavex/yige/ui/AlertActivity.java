/*
 * A two-button confirmation screen whose title and button labels come from intent extras, with
 * empty labels falling back to cancel and ok strings. Callers set the static left and right
 * listeners before starting it. A tap posts LEFT or RIGHT to the static handler. The handler runs
 * the chosen listener, returns an intent marking which side was tapped, and finishes. finish
 * clears all static state so the next dialog starts without these listeners.
 */
package com.peltavex.yige.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeConstants;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.base.SafeActivityHandler;

public class AlertActivity extends BaseActivity implements YigeConstants {

    public static final int LEFT = 0;

    public static final int RIGHT = 1;

    /**
     * Read only in onCreate; when null, the button falls back to defaultClickListener and only
     * reports its side.
     */
    public static View.OnClickListener leftClickListener;

    public static View.OnClickListener rightClickListener;

    /**
     * Copied from the tapped side's listener just before the handler message is sent, so the
     * handler runs the right one.
     */
    public static View.OnClickListener clickListener;

    TextView title;

    TextView left;

    TextView right;

    public static Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        this.title = (TextView) this.findViewById(R.id.alert_title);
        this.left = (TextView) this.findViewById(R.id.alert_left);
        this.right = (TextView) this.findViewById(R.id.alert_right);

        // The title arrives as text under the key title_id; without that extra the title shows
        // empty.
        String title = this.getIntent().getStringExtra("title_id");
        String left = this.getIntent().getStringExtra("alert_left");
        if (TextUtils.isEmpty(left)) {
            left = this.getString(R.string.cancel);
        }
        String right = this.getIntent().getStringExtra("alert_right");
        if (TextUtils.isEmpty(right)) {
            right = this.getString(R.string.ok);
        }

        this.title.setText(title);
        this.left.setText(left);
        this.right.setText(right);

        // Stored in the static field so the static defaultClickListener can reach this instance.
        this.handler = new SafeActivityHandler(this){
            @Override
            public void handleMessage(Message msg) {
                Intent intent = new Intent();
                // Both sides carry this key, and the extra added in the switch tells them apart.
                intent.putExtra("KEY_OPERATION_SUCCESS", "KEY_OPERATION_SUCCESS");

                switch (msg.what) {
                    case LEFT:
                        intent.putExtra("alert_left", "alert_left");
                        break;
                    case RIGHT:
                        intent.putExtra("alert_right", "alert_right");
                        break;
                }
                if(AlertActivity.clickListener != null){
                    // Called with a null view, so these listeners must not use their argument.
                    clickListener.onClick(null);
                }
                // Both buttons return RESULT_CANCELED; callers tell the outcome from the extras,
                // not from the code.
                AlertActivity.this.setResult(Activity.RESULT_CANCELED, intent);
                AlertActivity.this.finish();
            }
        };

        // The listener is chosen once here, so setting leftClickListener after onCreate has no
        // effect on this dialog.
        this.left.setOnClickListener(leftClickListener == null ? defaultClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener = leftClickListener;
                if (handler != null) {
                    handler.sendEmptyMessage(LEFT);
                }
            }
        });
        this.right.setOnClickListener(rightClickListener == null ? defaultClickListener : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener = rightClickListener;
                if (handler != null) {
                    handler.sendEmptyMessage(RIGHT);
                }
            }
        });
    }



    static View.OnClickListener defaultClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap after finish() has cleared the handler does nothing.
            if (handler != null) {
                // Any view other than the left button counts as RIGHT.
                handler.sendEmptyMessage(v.getId() == R.id.alert_left ? LEFT : RIGHT);
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        // Clearing the statics keeps listeners from this dialog out of the next AlertActivity.
        leftClickListener = null;
        rightClickListener = null;
        clickListener = null;
        handler = null;
    }
}
