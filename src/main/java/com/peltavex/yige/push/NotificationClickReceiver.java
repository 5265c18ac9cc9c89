/*
 * Handles taps on pushed notifications by reading the broadcast's "data" extra and passing that
 * payload to PayloadDealer.dealWithClick.
 */
package com.peltavex.yige.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationClickReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		String data = intent.getStringExtra("data");
		PayloadDealer.dealWithClick(context, data);
	}

}
