/*
 * Contract for an object that controls video playback and exposes the view showing it.
 */
package com.peltavex.yige.ui.interfaces;

import android.view.View;

/**
 * 控制视频播放和停止播放
 *
 */
public interface IPlayController {
    public void play();

    public void pause();

    public void stop();

    public View getPlayView();
}
