/*
 * Adds drag, pinch and double-tap zoom and quarter-turn rotation to an ImageView by changing its
 * scale, rotation and scroll. Touches on the image's parent feed a GestureDetector and a
 * ScaleGestureDetector, whose listeners call back into move, setScale and anim. On the first
 * layout with a nonzero width the picture's fitted size is computed, and canXMove and canYMove use
 * it to keep panning within the picture when hasEdge is set. move maps finger movement onto the
 * rotated image, keeps sub-pixel remainders and lets the parent take the gesture once an edge is
 * reached.
 */
package com.peltavex.yige.ui.widget.image.attacher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.peltavex.yige.utils.LogUtil;

/**
 * 为ImageView提供旋转、移动和缩放手势。
 * provide : rotate()
 *           move()
 *           setScale()
 */
public class ImageViewAttacher implements ViewTreeObserver.OnGlobalLayoutListener
{
	private ImageView img;
	/**
	 * When false, canXMove and canYMove allow any scroll.
	 */
	private boolean hasEdge = true;
	public void log(String log)
	{
		LogUtil.e("ImageViewAttacher", log);
	}
	private Context context;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	private MScaleListener mScaleListener;
	public ImageViewAttacher(ImageView img, boolean hasEdge) 
	{
		this.img = img;
		this.context = img.getContext();
		this.hasEdge = hasEdge;
		gestureDetector = new GestureDetector(context, new MGestureListener(context, this));
		gestureDetector.setOnDoubleTapListener(new MDoubleTapListener(this));
		mScaleListener = new MScaleListener(this);
		scaleGestureDetector = new ScaleGestureDetector(context, mScaleListener);
		
		// 在img的父布局上处理触摸事件，缩放后的图片超出自身区域时也能接收手势
		((View) img.getParent()).setOnTouchListener(new View.OnTouchListener()
		{
			
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if(parent == null)
				{
					// The parent is looked up on the first touch; until then setScale and move
					// skip it.
					parent = ImageViewAttacher.this.img.getParent();
				}
				// 禁止父布局拦截触摸事件
				if(parent != null)
				{
					parent.requestDisallowInterceptTouchEvent(true);
				}
				gestureDetector.onTouchEvent(event);
				scaleGestureDetector.onTouchEvent(event);
				// Returning true keeps the rest of the gesture coming to this listener.
				return true;
			}
		});
		
		img.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public ImageViewAttacher(ImageView img)
	{
		this(img, true);
	}
	
	@SuppressLint("NewApi")
	public void setScale(float scale)
	{
		log("Image Scale :" + scale);
		img.setScaleX(scale);
		img.setScaleY(scale);
		// A zero move re-clamps the scroll to the bounds of the new scale.
		move(0 , 0);
		img.requestLayout();
		if(parent != null)
		{
			((View) parent).requestLayout();
		}
	}
	public void rotateToLeft()
	{
		rotate(90);
	}
	public void rotateToRight()
	{
		rotate(-90);
	}
	
	@SuppressLint("NewApi")
	public void rotate(int degree)
	{
		// Rotation adds up and resets zoom and pan. move() remaps the angle taken into 0 to 360, so
		// -90 and 450 count as 270 and 90.
		img.setRotation(img.getRotation() + degree);
		img.setScaleY(1);
		img.setScaleX(1);
		img.setScrollX(0);
		img.setScrollY(0);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		
	}
	
	/**
	 * 
	 * @param dx : the move dx
	 * @param dy : the move dy
	 */
	@SuppressLint("NewApi")
	public void move(float dx, float dy)
	{
		// Divides by scale to turn screen pixels into unscaled image pixels: a 30 px drag at scale
		// 3 scrolls 10.
		dx = dx /getScale();
		dy = dy / getScale();
		log("Wenbo move :" + dx + " " + photoWidth + " " + photoHeight + (int)(photoWidth*dx) + " " + (int)(photoHeight * dy));
		if(img.getScaleX() < 1)
			return ;
		//处理angle（0，90，180，270）
		// 针对旋转后的图片，　手势的移动需要考虑九十度回正
		float temp;
		float r = (img.getRotation() % 360 + 360) % 360;
		// At 90 degrees (dx, dy) becomes (dy, -dx), so (5, 0) turns into (0, -5); 180 negates both
		// and 270 gives (-dy, dx).
		if(r == 90)
		{
			temp = dx;
			dx = dy;
			dy = -temp;
			System.out.println();
		}
		else if(r == 180)
		{
			temp = dx;
			dx = -temp;
			dy = -dy;
			System.out.println();
		}
		else if(r == 270)
		{
			temp = dx;
			dx = -dy;
			dy = temp;
			System.out.println();
		}
		else 
		{
			System.out.println();
		}
		
		log(img.getScrollX() + ":" + img.getScrollY());
		// Adds the sub-pixel part that earlier moves could not scroll.
		dx += restX;
		dy += restY;
		
		boolean fx = canXMove(dx);
		boolean fy = canYMove(dy);
		// Casting truncates toward zero, so dx 2.7 scrolls 2 and leaves 0.7 in restX; an axis
		// stopped at an edge drops its remainder.
		int tx = (int)( fx ? dx : 0);
		int ty = (int)( fy ? dy : 0);
		restX = fx ? dx - tx : 0;
		restY = fy ? dy - ty : 0;
		img.scrollBy(tx, ty);
		// 如果fx或fy为false 
		// 表明这一次的ACTION_MOVE　无法利用，这时需要传递给图片的父类
		// 做到即使不需要点额外按钮也能移动到图片边缘
		if((!fx || !fy) && parent != null)
		{
			parent.requestDisallowInterceptTouchEvent(false);
		}
	}
	@SuppressLint("NewApi")
	public void anim(float fromScaleX, float toScaleX, float fromScaleY, float toScaleY, float scale) 
	{
		
		ObjectAnimator a1 = ObjectAnimator.ofFloat(img, "scaleX",fromScaleX, toScaleX);
		ObjectAnimator a2 = ObjectAnimator.ofFloat(img, "scaleY",fromScaleY, toScaleY);
		// Only a1 has listeners; both animators share the set's duration, so re-clamping on a1's
		// frames covers both.
		a1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				move(0, 0);
			}
		});
		
		a1.addListener(new AnimatorListenerAdapter()
		{
			@Override
			public void onAnimationEnd(Animator animation)
			{
				move(0, 0);
			}
		});
		
		AnimatorSet set = new AnimatorSet();
		set.setDuration(ANIM_TIME).playTogether(a1, a2);
		set.start();
	}
	/**
	 * 只有单向缩放。
	 */
	@SuppressLint("NewApi")
	public float getScale()
	{
		return img.getScaleX();
	}
	
	@SuppressLint("NewApi")
	public void reset()
	{
		img.setRotation(0);
		img.setScaleY(1);
		img.setScaleX(1);
		img.setScrollX(0);
		img.setScrollY(0);
		img.setScaleType(ImageView.ScaleType.FIT_CENTER);
		calcPhotoSize();
		
	}

	private ViewParent parent;
	/** Scroll below one pixel left over from earlier moves, so slow drags at high zoom still add up. */
	private float restX, restY;
	public final int ANIM_TIME = 200;
	public void scaleEnd()
	{
		mScaleListener.onScaleEnd(scaleGestureDetector);
	}

	public void setLarger()
	{
		// Steps 0.1 per call and only while below MAX_SCALE; setSmaller mirrors this down to
		// MIN_SCALE.
		if(getScale() < MScaleListener.MAX_SCALE)
		{
			setScale(getScale() + 0.1f);
		}
		
	}

	public void setSmaller()
	{
		if(getScale() > MScaleListener.MIN_SCALE)
		{
			setScale(getScale() - 0.1f);
		}
	}

	private int viewWidth;
	private int viewHeight;
	private int photoWidth;
	private int photoHeight;
	private float halfPhotoW;
	private float halfPhotoH;
	private float halfViewH;
	private float halfViewW;
	
	@Override
	public void onGlobalLayout()
	{
		viewWidth = img.getWidth();
		viewHeight = img.getHeight();
		// Width 0 means the view is not laid out yet, so the listener stays for the next pass.
		if(viewWidth > 0)
		{
			img.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			calcPhotoSize();
		}

				
		log("Wenbo : onGlobalLayout:" + viewWidth + "  " + viewHeight);
	}

	private void calcPhotoSize()
	{
		// Needs a drawable. Scales the intrinsic size by the smaller ratio, as FIT_CENTER does: a
		// 2000x1000 picture in a 1000x800 view gets r = 0.5 and becomes 1000x500.
		photoWidth = img.getDrawable().getIntrinsicWidth();
		photoHeight = img.getDrawable().getIntrinsicHeight();
		log("Wenbo : cal1:" + photoWidth + "  " + photoHeight);
		float rW = viewWidth * 1.0f / photoWidth;
		float rH = viewHeight * 1.0f / photoHeight;
		float r = Math.min(rW, rH);
		photoWidth = (int) (photoWidth * r);
		photoHeight = (int) (photoHeight * r);
		halfPhotoW = photoWidth / 2f;
		halfPhotoH = photoHeight / 2f;
		halfViewH = viewHeight / 2f;
		halfViewW = viewWidth / 2f;
		log("Wenbo : cal1:" + photoWidth + "  " + photoHeight);
	}
	
	
	@SuppressLint("NewApi")
	private boolean canXMove(float dx)
	{
		boolean flag = true;
		if (hasEdge)
		{
			
			int sx = img.getScrollX();
			
			float scale = getScale();
			float sHW = halfViewW / scale;
			// Half the fitted picture minus half the view in unscaled pixels: halfPhotoW 500 and
			// halfViewW 500 at scale 2 give 250. It is 0 while the picture fits, so then no scroll
			// is allowed.
			int MaxScroll = Math.max(0, (int)(halfPhotoW - sHW));
			//已经移动到最左边或者　最右边　，返回false
			if (MaxScroll < Math.abs(sx + dx))
			{
				// Snaps to the edge on the side the move goes to.
				img.setScrollX( sx + dx > 0 ? MaxScroll : -MaxScroll);
				flag = false;
			}
		}
		return flag;
	}
	
	@SuppressLint("NewApi")
	private boolean canYMove(float dy)
	{
		boolean flag = true;
		if (hasEdge)
		{
			int sy = img.getScrollY();
			
			float scale= getScale();
			float sHH = halfViewH / scale;
			int MaxScroll = Math.max((int)(halfPhotoH - sHH), 0);
			//已经移动到最上边或者　最下边　，返回false
			if (MaxScroll < Math.abs(sy + dy))
			{
				// Snaps to the top or bottom limit on the side of the move.
				img.setScrollY(sy + dy > 0 ? MaxScroll : -MaxScroll);
				flag = false;
			}
		}
		return flag;
	}

}
