/*
 * A loading indicator made of two centered, stacked ImageViews. The lower one plays an
 * AnimationDrawable. The upper one holds a RotateDrawable whose level is raised by speed on every
 * tick of a self-posting Handler message 0. start sets the images and begins both animations, and
 * stop halts them and clears the images. Detaching pauses the loop and reattaching resumes it,
 * while hiding the view calls stop.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peltavex.yige.R;

/**
 * 自定义加载控件
 *
 */
public class LoadingView extends RelativeLayout {

    /**
     * Delay in milliseconds between two level steps of the rotating layer.
     */
    public final int ROTATE_TIME_CELL = 50;
    /**
     * Six seconds per turn matches the initial speed: setRotateSpeed(6) gives 10000 / (6000 / 50)
     * = 83.
     */
    public final int DEFAULT_SECOND_PER_CIRCLE = 6;

    /**
     * A value of -1 makes start skip that layer.
     */
    int frameImageRes;
    int rotateImageRes;

    Handler mHandler;

    ImageView frameImage;

    ImageView rotateImage;

    /**
     * Level added on each tick. handleMessage reads it every time, so a new speed takes effect on
     * the next tick.
     */
    private int speed = 83;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        frameImage = new ImageView(context);
        frameImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(CENTER_IN_PARENT);
        frameImage.setLayoutParams(lp);
        addView(frameImage);

        rotateImage = new ImageView(context);
        LayoutParams rotateLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rotateLp.addRule(CENTER_IN_PARENT);
        rotateImage.setLayoutParams(rotateLp);
        addView(rotateImage);

        // Only the resource ids are stored here. Nothing shows until start sets the images.
        setLoadingImage(R.drawable.loading_page_1, R.drawable.loading_page_2);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setLoadingImage(int frameRes, int rotateRes) {
        this.frameImageRes = frameRes; // 内容图片
        this.rotateImageRes = rotateRes; // 外层旋转图片
    }

    /**
     * 开启动画
     */
    public void start() {
        // The resource is set again on each start because stop clears it.
        if (frameImageRes != -1) {
            frameImage.setImageResource(frameImageRes);
            Drawable frameDrawable = frameImage.getDrawable();
            // Only AnimationDrawable frames animate; any other drawable is just displayed.
            if (frameDrawable != null && frameDrawable instanceof AnimationDrawable) {
                ((AnimationDrawable) frameDrawable).start();
            }
        }

        if (rotateImageRes != -1) {
            rotateImage.setImageResource(rotateImageRes);
            // new Handler() binds to the calling thread's Looper, so start must run on a Looper
            // thread such as the UI thread. A loop from an earlier start is ended first.
            if (mHandler != null)
                mHandler.removeMessages(0);
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    RotateDrawable rotateDrawable = (RotateDrawable) rotateImage.getDrawable();
                    rotateDrawable.setLevel(speed + rotateDrawable.getLevel());
                    // Re-posts itself, so the loop runs until stop or a detach removes message 0.
                    mHandler.sendEmptyMessageDelayed(0, ROTATE_TIME_CELL);
                }
            };

            Drawable rotateDrawable = rotateImage.getDrawable();
            // If the rotate resource is not a RotateDrawable, the handler is created but never
            // posted.
            if (rotateDrawable != null && rotateDrawable instanceof RotateDrawable) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * 停止动画
     */
    public void stop() {
        Drawable frameDrawable = frameImage.getDrawable();
        if (frameDrawable != null && frameDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable) frameDrawable).stop();
        }
        // Clearing the image is what keeps onAttachedToWindow from resuming the loop after a stop.
        frameImage.setImageBitmap(null);

        Drawable rotateDrawable = rotateImage.getDrawable();
        if (rotateDrawable != null && rotateDrawable instanceof RotateDrawable) {
            if (mHandler != null)
                mHandler.removeMessages(0);
        }
        rotateImage.setImageBitmap(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes a loop that a detach paused; stop clears the RotateDrawable, so a stopped view
        // stays still.
        if (mHandler != null && !mHandler.hasMessages(0) && rotateImage.getDrawable() instanceof RotateDrawable) {
            mHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A detached view stops its loop, so the queue no longer holds it and its context.
        if (mHandler != null)
            mHandler.removeMessages(0);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding stops the animation. Making the view visible again does not restart it, so start
        // must be called.
        if (visibility == GONE || visibility == INVISIBLE) {
            stop();
        }
    }

    /**
     * For example, 2 seconds gives 2000 ms, which is 40 ticks of 50 ms, and 10000 / 40 = 250 per
     * tick. Fractions are truncated, so 6 seconds gives 83. Zero seconds makes the float division
     * give Infinity, which casts to Integer.MAX_VALUE.
     */
    public void setRotateSpeed(float second) {
        // 每圈的毫秒数
        float millisPerCircle = 1000.0f * second;
        // 每圈的刷新次数
        float ticksPerCircle = millisPerCircle / ROTATE_TIME_CELL;
        // 每次刷新增加的level
        speed = (int) (10000 / ticksPerCircle);
    }
}
