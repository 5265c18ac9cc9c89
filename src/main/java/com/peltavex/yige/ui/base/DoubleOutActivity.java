/*
 * Needs two back presses within 1.5 seconds to exit: the first shows a toast and arms mDoubleOut,
 * a delayed MSG_OUT disarms it, and a second press while armed ends the process.
 */
package com.peltavex.yige.ui.base;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.peltavex.yige.R;

public class DoubleOutActivity extends BaseActivity {
	public static final int MSG_OUT = 2;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_OUT:
				mDoubleOut = false;
				break;
			}

		}
	};
	boolean mDoubleOut= false;

	@Override
	public void onBackPressed() {
		if (mDoubleOut){
			System.exit(0);
			super.onBackPressed();
		}else{
			mDoubleOut = true;
			handler.sendEmptyMessageDelayed(MSG_OUT, 1500);
			Toast.makeText(this, R.string.double_out, Toast.LENGTH_SHORT).show();
		}
	}
}
