/*
 * Handles double taps by animating the zoom one step: below half of MAX_SCALE to half, below
 * MAX_SCALE to the maximum, otherwise back to 1. With a maximum of 6 that cycles 1 to 3, 3 to 6
 * and 6 to 1.
 */
package com.peltavex.yige.ui.widget.image.attacher;

import android.view.GestureDetector;
import android.view.MotionEvent;

public class MDoubleTapListener implements GestureDetector.OnDoubleTapListener
{

	private ImageViewAttacher attacher;

	public MDoubleTapListener(ImageViewAttacher attacher)
	{
		this.attacher = attacher;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e)
	{
		attacher.log("OnDoubleTapListener : onSingleTapConfirmed");
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e)
	{
		attacher.log("OnDoubleTapListener : onDoubleTap");
		final float max = MScaleListener.MAX_SCALE;
		float old = attacher.getScale();
		float scale = 1;
		if(old < max / 2)
		{
			scale = max / 2;
		}
		else if(old < max)
		{
			scale = max;
		}
		attacher.anim(old, scale, old, scale, scale);
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e)
	{
		attacher.log("OnDoubleTapListener : onDoubleTapEvent");
		return false;
	}

}
