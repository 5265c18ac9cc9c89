/*
 * On every received broadcast, recomputes network availability into the shared
 * YiGeApplication.isNetOk flag, ignoring the intent's contents.
 */
package com.peltavex.yige.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.utils.NetUtils;

/**
 * 网络监听
 *
 */
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		YiGeApplication.isNetOk = NetUtils.isNetOK();
	}

}
