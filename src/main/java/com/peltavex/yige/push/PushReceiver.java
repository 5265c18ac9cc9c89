package com.peltavex.yige.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;

import java.nio.charset.Charset;

/**
 * Receives the push service's transparent messages and hands each payload to PayloadDealer.
 */
public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] payload = intent.getByteArrayExtra(PushManager.EXTRA_PAYLOAD);
		PayloadDealer.showNotification(context, new String(payload, Charset.forName("UTF-8")));
	}

}
