/*
 * Chooses which registered video player plays. Players are held as weak references in a singleton
 * list. play() skips players whose BaseActivity is not resumed. It takes the first player whose
 * view is fully visible, or else the one with the highest getVisibleSize score above one sixth of
 * the screen height, then pauses every player and plays the chosen one. The class implements
 * IPlayController itself, so stop() stops and clears everything, and getPlayView() returns null.
 */
package com.peltavex.yige.manager;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.VideoView;

import com.peltavex.yige.YiGeApplication;
import com.peltavex.yige.ui.base.BaseActivity;
import com.peltavex.yige.ui.interfaces.IPlayController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/***
 * 
 * 控制播放控制器，不同示例同一事件，总有一个接受事件。
 * 
 */
public class PlayControlManager implements IPlayController {
	/**
	 * Weak references let registered players be garbage-collected; cleared entries are pruned in
	 * pause() and remove(Context).
	 */
	private ArrayList<WeakReference<IPlayController>> mControllers = new ArrayList<WeakReference<IPlayController>>();
	static PlayControlManager instance;

	public static PlayControlManager getInstance() {
		if (instance == null) {
			instance = new PlayControlManager();
		}
		return instance;
	}

	private PlayControlManager() {

	}

	public void add(IPlayController control) {
		mControllers.add(new WeakReference<IPlayController>(control));
	}

	public void remove(IPlayController control) {
		for (int i = 0; i < mControllers.size(); i++) {
			WeakReference<IPlayController> r = mControllers.get(i);
			// Compares by identity; only the first matching entry is stopped and removed. A player
			// that was never added is not stopped.
			if (r.get() == control) {

				control.stop();
				mControllers.remove(r);
				break;
			}
		}
	}

	/***
	 * 停止并移除所有播放控制器
	 */
	public void recycle() {
		// Empties the list from the front and stops each player that is still alive.
		while (mControllers.size() > 0) {
			WeakReference<IPlayController> r = mControllers.remove(0);
			IPlayController c = r.get();
			if (c != null)
				c.stop();
		}
	}

	@Override
	public void pause() {

		// Walks backward so that removing index i does not shift entries still to be visited.
		for (int i = mControllers.size() - 1; i >= 0; i--) {
			WeakReference<IPlayController> r = mControllers.get(i);
			IPlayController c = r.get();
			if (c != null)
				c.pause();
			else
				mControllers.remove(i);
		}
	}

	@Override
	public void play() {
		IPlayController selected = null;
		// Minimum score to beat: with a screen height of 1920, a partly visible player must score
		// more than 320 to be chosen.
		int lastSize = YiGeApplication.getScreenHeight() / 6;
		for (WeakReference<IPlayController> w : mControllers) {
			IPlayController iPlayController = w.get();

			if (iPlayController != null) {
				View videoView = iPlayController.getPlayView();
				Context c = videoView.getContext();
				if (c == null)
					continue;
				if (c instanceof BaseActivity) {
					if (!((BaseActivity) c).isResume()) {				
						continue;
					}

				}
				// A fully visible player wins at once, even if a later player would also qualify.
				if (isVideoDisplayAll(videoView)) {
					selected = iPlayController;
					break;
				}

				int size = getVisibleSize(iPlayController);
				if (size > lastSize) {
					lastSize = size;
					selected = iPlayController;
				}
			}
		}

		if (selected != null) {
			// Pauses every live player, including the selected one, before play() is called on it.
			for (WeakReference<IPlayController> w : mControllers) {
				IPlayController iPlayController = w.get();
				if (iPlayController != null)
					iPlayController.pause();
			}
			selected.play();
			Log.e("PlayControlManager", "Video Select : " + selected.toString());
		}
	}

	public int getVisibleSize(IPlayController v) {
		// Casts without checking, so players scored here must return a VideoView from getPlayView.
		VideoView videoView = (VideoView) v.getPlayView();
		int[] location = new int[2];
		// 获取在整个屏幕内的绝对坐标
		videoView.getLocationOnScreen(location);
		int lastSize = 0;

		// Only views whose left edge lies strictly between 0 and the screen width are scored; any
		// other view scores 0.
		if (location[0] > 0 && location[0] < YiGeApplication.getScreenWidth()) {
			Rect rect1 = new Rect();
			videoView.getGlobalVisibleRect(rect1);
			int screenMiddle = YiGeApplication.getScreenHeight() / 2;
			// With a screen height of 1920 the middle is 960. A view at y=700 with height 600
			// spans 700 to 1300, covers the middle, and scores 960. A view at y=1200 with height
			// 400 has its center at 1400, 440 away, and scores 520. A view far enough away scores
			// below 0.
			if (location[1] < screenMiddle && screenMiddle < (videoView.getHeight() + location[1])) {
				lastSize = YiGeApplication.getScreenHeight() / 2;
			} else {
				lastSize = YiGeApplication.getScreenHeight() / 2
						- Math.abs(screenMiddle - (location[1] + videoView.getHeight()/2));
			}
			Log.e("PlayControlManager", "Video Location:" + location[0] + ":" + location[1]);
			Log.e("PlayControlManager", v.toString() + "; size:" + lastSize + "; Video Rect1:" + rect1);
		}
		return lastSize;
	}

	/***
	 * 在屏幕内完全显示
	 * 
	 * @param videoView
	 * @return
	 */
	private boolean isVideoDisplayAll(View videoView) {
		Rect rect1 = new Rect();
		// The visible part is in window coordinates, so it is compared by size with the whole view.
		if (videoView.getGlobalVisibleRect(rect1) && rect1.width() == videoView.getWidth()
				&& rect1.height() == videoView.getHeight())
			return true;
		else
			return false;
	}

	@Override
	public void stop() {
		recycle();
	}

	/***
	 * 从资源控制器中移除
	 * 
	 * @param con
	 *            activity
	 */
	public void remove(Context con) {
		// Unlike remove(IPlayController), this drops entries without calling stop(). Entries that are cleared, or
		// have no view or no context, are dropped as well.
		for (int i = mControllers.size() - 1; i >= 0; i--) {
			WeakReference<IPlayController> r = mControllers.get(i);
			IPlayController c = r.get();
			if (c == null) {
				mControllers.remove(i);
				continue;
			}
			View v = c.getPlayView();
			if (v == null) {
				mControllers.remove(i);
				continue;
			}
			Context pcon = v.getContext();
			if (pcon == null)
				mControllers.remove(i);
			else {
				if (pcon == con)
					mControllers.remove(i);
			}

		}
	}

	@Override
	public View getPlayView() {
		return null;
	}

}
