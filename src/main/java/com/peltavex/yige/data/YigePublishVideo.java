/*
 * Describes a video draft (files, description, tags, goods and category) kept through
 * LocalDataStore, keyed by its video path, and removes its files when the store deletes it.
 */
package com.peltavex.yige.data;

import android.text.TextUtils;

import com.peltavex.yige.R;
import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.utils.LocalDataStore;
import com.peltavex.yige.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YigePublishVideo implements LocalDataStore.ILocalData {

	public String videoCover;
	public String videoPath;
	public YigeVideoModel videoModel;
	public List<String> pics = new ArrayList<String>();
	public String desc;
	public List<String> tags = new ArrayList<String>();
	public YigeGoodsInfo goodsInfo;
	public long time;
	public YigeVideoCategory videoCategory;
	public boolean localSave = true;

	@Override
	public String getLocalKey() {
		// The key is the hash of videoPath, so videoPath must be non-null, and two drafts with the
		// same path produce the same key.
		return videoPath.hashCode() + "";
	}

	@Override
	public int getMaxNum() {
		return 10;
	}

	@Override
	public boolean isLocalData(File file) {
		return true;
	}

	@Override
	public void onDelete() {
		try {
			deleteFile(videoCover);
			// The cover is always deleted. The video file is only considered when it lies under
			// VideoStoreFolder: with localSave true it is kept and a toast reports its path,
			// otherwise it is deleted. Any exception, such as a null videoPath, is swallowed.
			if (videoPath.startsWith(YiGeApplication.VideoStoreFolder
					.getAbsolutePath())) {
				if (localSave) {
					ToastUtils.toast(YiGeApplication.context.getString(R.string.video_save_to,
							videoPath));
				} else {
					deleteFile(videoPath);
				}
			}
		} catch (Exception e) {
		}
	}

	private void deleteFile(String path) {
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			file.delete();
		}
	}
}
