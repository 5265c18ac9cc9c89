/*
 * Handler that delivers a message only while its fragment is neither being removed nor detached,
 * and silently drops it otherwise.
 */
package com.peltavex.yige.ui.base;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;

public class SafeFragmentHandler extends Handler {
	private Fragment fragment;

	public SafeFragmentHandler(Fragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void dispatchMessage(Message msg) {
		if (!fragment.isRemoving() && !fragment.isDetached()) {
			super.dispatchMessage(msg);
		}
	}
}
