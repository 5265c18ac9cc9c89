/*
 * An app settings screen built from reusable row views. setItem fills each row, and the toggle
 * rows save their state to preferences through one shared change listener. The cache size is
 * computed on a worker thread and posted back through handler. The version row uses
 * UmengUpdateAgent: a silent check on open stores any update found, and tapping the row either
 * shows it or checks again with feedback.
 */
package com.peltavex.yige.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.manager.YigeSP;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.widget.TopBar;
import com.peltavex.yige.utils.FileUtil;
import com.peltavex.yige.utils.IntentUtils;
import com.peltavex.yige.utils.PreferenceUtils;
import com.peltavex.yige.utils.ToastUtils;

/**
 * 应用设置页
 */
public class YigeAppSettingsActivity extends BaseActivity implements View.OnClickListener {

	View mRemindView, mMessageView, mAutoPlayView, mClearCacheView, mVersionView, mPolicyView, mLogoutView;
	ToggleButton mPushSwitch, mMessageSwitch, mAutoPlaySwitch;
	TopBar mTopBar;
	TextView newVersion;
	UpdateResponse updateInfo;
	/**
	 * One listener serves all three toggles and writes the new state right away, so changes made
	 * by tapping the toggle or the row are both saved.
	 */
	CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(buttonView == mAutoPlaySwitch){
				PreferenceUtils.set("KEY_MOBILE_VIDEO_AUTO_PLAY",mAutoPlaySwitch.isChecked());
			}else if(buttonView == mPushSwitch){
				PreferenceUtils.set("KEY_APP_REMIND_PUSH",mPushSwitch.isChecked());
			}else if(buttonView == mMessageSwitch){
				PreferenceUtils.set("KEY_APP_MESSAGE_PUSH",mMessageSwitch.isChecked());
			}
		}
	};

	/**
	 * Created with the activity on the main thread, so the worker threads below post their UI
	 * updates to it.
	 */
	public Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		mRemindView = findViewById(R.id.app_setting_remind);
		mMessageView = findViewById(R.id.app_setting_message);
		mAutoPlayView = findViewById(R.id.app_setting_auto_play);
		mClearCacheView = findViewById(R.id.app_setting_clear_cache);
		mVersionView = findViewById(R.id.app_setting_version);
		mPolicyView = findViewById(R.id.app_setting_policy);
		mLogoutView = findViewById(R.id.app_setting_logout);

		mPushSwitch = (ToggleButton) mRemindView.findViewById(R.id.item_toggle);
		mMessageSwitch = (ToggleButton) mMessageView.findViewById(R.id.item_toggle);
		mAutoPlaySwitch = (ToggleButton) mAutoPlayView.findViewById(R.id.item_toggle);
		newVersion = (TextView) mVersionView.findViewById(R.id.item_text_second);

		boolean remindSwitch = YigeSP.isRemindPushOpen();
		boolean messageSwitch = YigeSP.isMessagePushOpen();
		boolean mobileAutoPlay = YigeSP.isMobileAutoPlay();

		// each item: view, title, toggle visible, toggle checked, second text
		setItem(mRemindView, getString(R.string.app_setting_message_push), true, remindSwitch, null, mMessageView,
				getString(R.string.app_setting_message), true, messageSwitch, null, mAutoPlayView,
				getString(R.string.app_setting_auto_play_desc), true, mobileAutoPlay, null, mClearCacheView,
				getString(R.string.app_setting_clear_cache), false, false, getString(R.string.app_setting_calc_cache),
				mVersionView, getString(R.string.app_setting_version, YiGeApplication.getAppVersion()), false, false,
				"", mPolicyView, getString(R.string.app_setting_policy), false, false, null);

		mLogoutView.setOnClickListener(this);

		initTopBar();
		getFileSize();
		checkVersion(false);

	}

	public void initTopBar() {
		mTopBar = (TopBar) findViewById(R.id.top_bar);
		mTopBar.setDetail(R.string.app_setting, R.drawable.top_go_back, R.drawable.top_go_more);
		mTopBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				YigeAppSettingsActivity.this.finish();
			}
		}, null);
	}

	/**
	 * Takes groups of five arguments per row: view, title, toggle visible, toggle checked, second
	 * text. Six rows mean 30 arguments, read at i = 0, 5, ..., 25. A count that is not a multiple
	 * of five reads past the end.
	 */
	public void setItem(Object... infos) {

		for (int i = 0; i < infos.length; i += 5) {
			View view = (View) infos[i];
			TextView firstText = (TextView) view.findViewById(R.id.item_text_first);
			TextView secondText = (TextView) view.findViewById(R.id.item_text_second);
			ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.item_toggle);

			firstText.setText((String) infos[i + 1]);
			toggleButton.setVisibility(((Boolean) infos[i + 2]) ? View.VISIBLE : View.GONE);
			toggleButton.setChecked((Boolean) infos[i + 3]);
			secondText.setText((String) infos[i + 4]);
			// Only null hides the second text; the version row passes "" and is made visible,
			// ready to show a version later.
			if (infos[i + 4] != null) {
				secondText.setVisibility(View.VISIBLE);
			}
			view.setOnClickListener(this);
			
			// The listener is attached after setChecked, so loading the stored state does not
			// write it back to preferences.
			toggleButton.setOnCheckedChangeListener(checkedChangeListener);
		}
	}

	@Override
	public void onClick(View v) {

		// Toggle rows flip their switch, which fires checkedChangeListener, so saving happens
		// there rather than here.
		if (v == mRemindView) {
			mPushSwitch.setChecked(!mPushSwitch.isChecked());
		} else if (v == mMessageView) {
			mMessageSwitch.setChecked(!mMessageSwitch.isChecked());
		} else if (v == mAutoPlayView) {
			mAutoPlaySwitch.setChecked(!mAutoPlaySwitch.isChecked());
		} else if (v == mClearCacheView) {
			clearCache();
		} else if (v == mVersionView) {
			checkVersion(true);
		} else if (v == mPolicyView) {
			IntentUtils.jumpToPolicyActivity(this);
		} else if (v == mLogoutView) {
			YiGeApplication.logout();
		}

	}
	
	/**
	 * Measures the cache directory off the main thread, then sets the formatted size text on the
	 * UI thread.
	 */
	public void getFileSize() {
		new Thread() {
			public void run() {
				final long size = FileUtil.getFileSize(getCacheDir());
				
				handler.post(new Runnable() {

					@Override
					public void run() {
						TextView secondText = (TextView) mClearCacheView.findViewById(R.id.item_text_second);
						secondText.setText(FileUtil.getFileSize(size));
					}
				});
			}
		}.start();
	}

	/**
	 * If deleting throws, the exception is dropped: no "cleared" toast is shown and the displayed
	 * size is left as it was.
	 */
	public void clearCache() {
		ToastUtils.toast(R.string.app_setting_clearing_cache);
		new Thread() {
			public void run() {
				try {
					FileUtil.deleteFile(getCacheDir());

					handler.post(new Runnable() {

						@Override
						public void run() {
							ToastUtils.toast(R.string.app_setting_cleared_cache);
							TextView secondText = (TextView) mClearCacheView.findViewById(R.id.item_text_second);
							secondText.setText("");
						}
					});

				} catch (Exception e) {
				}
			}
		}.start();
	}

	/**
	 * update is true only for a tap on the version row. An update already found by an earlier
	 * check is shown at once without querying again.
	 */
	public void checkVersion(final boolean update) {
		if (updateInfo != null && update) {

			UmengUpdateAgent.showUpdateDialog(YigeAppSettingsActivity.this, updateInfo);
			return;
		}

		// Auto popup is off, so a dialog appears only when this code calls showUpdateDialog on a
		// user tap.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

				switch (updateStatus) {
				case 0:
				case 2: // an update is available

					if (update) {
						UmengUpdateAgent.showUpdateDialog(YigeAppSettingsActivity.this, updateInfo);
					}
					// Cached so that a later tap on the version row can show the dialog at once.
					YigeAppSettingsActivity.this.updateInfo = updateInfo;
					newVersion.setText(updateInfo.version);
					break;

				case 1:
				case 3: // no update found
					if (update) {
						ToastUtils.toast(R.string.no_update);
					}
					break;
				}

			}
		});

		// Starts the check; the result arrives in the listener set above, which replaces any
		// listener from an earlier call.
		UmengUpdateAgent.forceUpdate(YigeAppSettingsActivity.this);

	}
}
