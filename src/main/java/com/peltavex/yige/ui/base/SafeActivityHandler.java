/*
 * Handler that drops each message once its activity is finishing; with a null activity every
 * message is delivered.
 */
package com.peltavex.yige.ui.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class SafeActivityHandler extends Handler {
	private Activity activity;

	public SafeActivityHandler(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (activity == null || !activity.isFinishing()) {
			super.dispatchMessage(msg);
		}
	}
}
