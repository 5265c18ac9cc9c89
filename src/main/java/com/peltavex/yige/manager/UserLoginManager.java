/*
 * Passes user changes to registered listeners by posting one Runnable per listener to a Handler
 * created in init. init must run before either onUserChange, because handler is null until then.
 * init also replaces the listener list, which drops any listener added earlier. The YigeUser
 * overload calls onDataChange, and the YigeLoginUser overload calls onLogin.
 */
package com.peltavex.yige.manager;

import android.content.Context;
import android.os.Handler;

import com.peltavex.yige.data.YigeLoginUser;
import com.peltavex.yige.data.YigeUser;

import java.util.ArrayList;
import java.util.List;

public class UserLoginManager {
	public static List<OnUserChangeListener> listeners = new ArrayList<UserLoginManager.OnUserChangeListener>();

	static Handler handler;

	public static void init(Context context) {
		listeners = new ArrayList<UserLoginManager.OnUserChangeListener>();
		// new Handler() binds to the Looper of the thread calling init, so listeners run on that
		// thread.
		handler = new Handler();
	}

	public static void addListener(OnUserChangeListener listener) {
		listeners.add(listener);
	}

	public static void removeListener(OnUserChangeListener listener) {
		listeners.remove(listener);
	}

	public interface OnUserChangeListener {
		public void onDataChange(final YigeUser yigeUser);

		public void onLogin(final YigeLoginUser yigeUser);

	}

	public static void onUserChange(final YigeUser yigeUser) {
		for (final OnUserChangeListener o : listeners) {
			try {
				// Each Runnable holds its own listener, so a listener removed after this loop
				// still receives the event. A null handler throws here, and the exception is
				// silently swallowed.
				handler.post(new Runnable() {

					@Override
					public void run() {
						o.onDataChange(yigeUser);
					}
				});
			} catch (Exception e) {

			}

		}
	}

	public static void onUserChange(final YigeLoginUser yigeUser) {
		for (final OnUserChangeListener o : listeners) {
			try {
				handler.post(new Runnable() {

					@Override
					public void run() {
						o.onLogin(yigeUser);
					}
				});

			} catch (Exception e) {

			}
		}
	}
}
