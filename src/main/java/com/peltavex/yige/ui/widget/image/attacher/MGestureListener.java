/*
 * Receives one-finger gestures from the attacher's GestureDetector; only onScroll acts, handing
 * each scroll distance to ImageViewAttacher.move, while the other callbacks just log.
 */
package com.peltavex.yige.ui.widget.image.attacher;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

public class MGestureListener implements GestureDetector.OnGestureListener
{

	private ImageViewAttacher attacher;

	public MGestureListener(Context context, ImageViewAttacher attacher)
	{
		this.attacher = attacher;
		mScroller = new Scroller(context);
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		attacher.log("OnGestureListener : onDown");
		// The attacher's touch listener ignores the detector's result and always returns true, so
		// the return values in this class do not affect event delivery.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		attacher.log("OnGestureListener : onShowPress");

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		attacher.log("OnGestureListener : onSingleTapUp");
		return false;
	}

	private Scroller mScroller;

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY)
	{
		attacher.log("OnGestureListener : onScroll__distanceX:" + distanceX + ";distanceY:" + distanceY);
		// distanceX is previous minus current, so scrollBy makes the content follow the finger.
		attacher.move(distanceX, distanceY);
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		attacher.log("OnGestureListener : onLongPress");

	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		attacher.log("OnGestureListener : onFling velocityX:" + velocityX + "; velocityY:" + velocityY);
		return false;
	}

}
