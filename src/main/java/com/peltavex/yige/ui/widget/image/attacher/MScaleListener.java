/*
 * Turns pinch gestures into zoom: onScaleBegin records the current scale and resets the smoothing
 * window, onScale multiplies that scale by the smoothed factor, and onScaleEnd animates back into
 * MIN_SCALE..MAX_SCALE if the pinch left that range.
 */
package com.peltavex.yige.ui.widget.image.attacher;

import android.annotation.SuppressLint;
import android.view.ScaleGestureDetector;

public class MScaleListener implements ScaleGestureDetector.OnScaleGestureListener
{
	private ImageViewAttacher attacher;

	public MScaleListener(ImageViewAttacher attacher)
	{
		this.attacher = attacher;
		mCalcScaleHelper  = new CalcScaleHelper();
	}

	/**
	 * These limits are applied only when the pinch ends, so a pinch can briefly go past them.
	 */
	public static final float MIN_SCALE = 1f;
	public static final float MAX_SCALE = 6f;
	@SuppressLint("NewApi")
	@Override
	public boolean onScale(ScaleGestureDetector detector)
	{
		attacher.log("OnScaleGestureListener : onScale:" + detector.getScaleFactor() + "  " + detector.getCurrentSpan());
		attacher.log("OnScaleGestureListener : onScale:" + "getPreviousSpan" + detector.getPreviousSpan() + "; getCurrentSpan" + detector.getCurrentSpan());
		// Because onScale returns false, the detector keeps measuring the factor from the
		// gesture's start span. From scale 2 with the span grown 1.5 times, the window
		// [1,1,1,1,1.5] gives 1.1, so 2.2, rising toward 3 as the window fills.
		float factor = detector.getScaleFactor();
		factor = mCalcScaleHelper.add(factor);
		// 因为使用组后一次获取到的factor，所以就需要用旧的放大率来乘，才可以获得真实缩放率
		factor = factor * oldScale;
		attacher.log("OnScaleGestureListener: factor:" + factor);
		attacher.setScale(factor);
		return false;
	}

	CalcScaleHelper mCalcScaleHelper;
	@SuppressLint("NewApi")
	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector)
	{
		attacher.log("OnScaleGestureListener : onScaleBegin :" + detector.getScaleFactor() + "  " + detector.getCurrentSpan());
		oldScale = attacher.getScale();
		mCalcScaleHelper.initScales();
		lastSpan = detector.getCurrentSpan();
		// Returning true lets the detector go on to call onScale.
		return true;
	}
	
	float lastSpan = 0;
	float oldScale = 1;
	
	@SuppressLint("NewApi")
	@Override
	public void onScaleEnd(ScaleGestureDetector detector)
	{
		attacher.log("OnScaleGestureListener : onScaleEnd :" + detector.getScaleFactor() + "  " + detector.getCurrentSpan());
		oldScale = attacher.getScale();
		//恢复放大倍率
		if(oldScale > MAX_SCALE)
		{
			attacher.anim(oldScale, MAX_SCALE, oldScale, MAX_SCALE, MAX_SCALE);
		}
		else if(oldScale < MIN_SCALE){
			attacher.anim(oldScale, MIN_SCALE, oldScale, MIN_SCALE, MIN_SCALE);
		}
	}

}
