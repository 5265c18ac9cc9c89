/*
 * Draws a recording progress bar with a hint bubble showing the current value, and reports
 * crossing min and max through a logging RecordListener wrapper. start queues a Handler message
 * that adds TIME_CELL / 1000 to the value every TIME_CELL ms; setCurrent fires the threshold
 * callbacks, stops the timer at max and redraws. The ticks list records segment ends: tick stores
 * the current value, showDelete shades the last segment, and delete drops it and rewinds to the
 * previous end. The hint outline is built lazily on the first draw.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.peltavex.yige.R;
import com.peltavex.yige.utils.LogUtil;
import com.peltavex.yige.utils.ParseUtil;
import com.peltavex.yige.utils.TypedArrayUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoRecorderProgressBar extends View {

    /**
     * Timer step in milliseconds; each step adds 40 / 1000 = 0.04, so 25 steps advance the value
     * by 1.0, so the value counts seconds.
     */
    public static final int TIME_CELL = 40;
    public static final String TAG = VideoRecorderProgressBar.class.getSimpleName();

    int min = 0;
    int max = 0;
    int height = 0;
    float fontWidth = 0;
    float fontHeight = 0;
    Paint mTextPaint;
    Paint mBgPaint;
    float mCurrent;
    String text;
    Paint mProgressPaint;
    Path hintPath;
    /**
     * Always this wrapper, which forwards to whatever setOnRecordListener last set.
     */
    RecordListener listener = new RecordListener();

    boolean deleting = false;

    public interface OnRecordListener {

        public void onMax();

        public void onGreaterThanMin();

        public void onLessThanMin();

    }

    List<Float> ticks = new ArrayList<>();
    Paint.FontMetricsInt mFmi;

    public VideoRecorderProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.lzx);

        min = TypedArrayUtil.getMin(ta, 10);
        max = TypedArrayUtil.getMax(ta, 60);
        height = TypedArrayUtil.getHeight(ta, 10);
        text = TypedArrayUtil.getText(ta, "00.0");
        ta.recycle();

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(20);
        mTextPaint.setColor(getResources().getColor(android.R.color.white));
        mFmi = mTextPaint.getFontMetricsInt();

        mBgPaint = new Paint();
        mBgPaint.setColor(Color.parseColor("#7f000000"));
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setAntiAlias(true);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(0xffff0000);

        // Two seed zeros ensure the last two entries always exist for drawProgress and delete;
        // delete never removes them, and the marker loop skips them.
        ticks.add(0f);
        ticks.add(0f);
    }

    public VideoRecorderProgressBar(Context context) {
        this(context, null);
    }

    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;

    }

    public void setCurrent(float current) {
        // Each callback fires only when a step crosses its bound. With min 10, going from 9.96 to
        // 10.0 fires onGreaterThanMin once. Setting exactly min while already at min fires
        // onLessThanMin. Values are not clamped to max.
        if (mCurrent < max && max <= current) {
            stop();
            if (listener != null) {
                listener.onMax();
            }
        }
        if (mCurrent < min && min <= current) {
            if (listener != null) {
                listener.onGreaterThanMin();
            }
        }
        if (current <= min && min <= mCurrent) {
            if (listener != null) {
                listener.onLessThanMin();
            }
        }
        mCurrent = current;
        text = ParseUtil.toString(current, 1);
        postInvalidate();
    }

    /**
     * Built without a Looper, so it runs on the thread that created the view. The next message is
     * queued before setCurrent, so when setCurrent reaches max, stop removes that pending message
     * and the timer ends.
     */
    Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            sendEmptyMessageDelayed(0, TIME_CELL);
            setCurrent(mCurrent + TIME_CELL / 1000f);
        }
    };

    public void start() {
        deleting = false;
        timerHandler.sendEmptyMessageDelayed(0, TIME_CELL);
    }

    public void stop() {
        timerHandler.removeMessages(0);
    }

    public void init() {
        float triangleHeight = height;
        fontHeight = mFmi.bottom - mFmi.top;
        // Bubble width is the width of "00.0" plus two bar heights.
        int width = (int) (mTextPaint.measureText("00.0") + height * 2);

        hintPath = new Path();
        // The outline runs from the pointer tip at (0,0) down the left edge, across the bottom, up
        // the right side to the bar height, back left to (height, height) and to the tip, forming
        // a box with a slanted pointer above its left corner.
        hintPath.moveTo(0, 0);
        hintPath.lineTo(0, fontHeight + triangleHeight);
        hintPath.lineTo(width, fontHeight + triangleHeight);
        hintPath.lineTo(width, triangleHeight);
        hintPath.lineTo(triangleHeight, triangleHeight);
        hintPath.lineTo(0, 0);
        hintPath.close();

        mProgressPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // A stroke as wide as the bar height makes drawLine along y = height / 2 fill the whole
        // bar.
        mProgressPaint.setStrokeWidth(height);
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener.setListener(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (hintPath == null) {
            init();
        }

        drawProgress(canvas);
        drawHint(canvas);
    }

    /**
     * Holds at most one listener, so setOnRecordListener replaces the previous one.
     */
    private class RecordListener implements OnRecordListener {

        private OnRecordListener listener;

        public void setListener(OnRecordListener listener) {
            this.listener = listener;
        }

        @Override
        public void onMax() {
            LogUtil.iT(TAG, "OnMax........");
            if (listener != null) {
                listener.onMax();
            }
        }

        @Override
        public void onGreaterThanMin() {
            LogUtil.iT(TAG, "OnGreaterThanMin.........");
            if (listener != null) {
                listener.onGreaterThanMin();
            }
        }

        @Override
        public void onLessThanMin() {
            LogUtil.iT(TAG, "OnLessThanMin..........");
            if (listener != null) {
                listener.onLessThanMin();
            }
        }

    }

    public void drawProgress(Canvas canvas) {
        // draw progress
        float width = getWidth();
        // Example: width 600, min 10, max 60 puts the min mark at 100 px; a current value of 30
        // fills the bar to 300 px.
        float minWidth = min * width / max;
        float tick1 = toWidth(ticks.get(ticks.size() - 2));
        float tick2 = toWidth(ticks.get(ticks.size() - 1));
        mBgPaint.setStrokeWidth(height);
        float currentWidth = mCurrent * width / max;
        canvas.drawLine(0, height / 2, width, height / 2, mBgPaint);
        mProgressPaint.setColor(0xffff0000);
        canvas.drawLine(0, height / 2, currentWidth, height / 2, mProgressPaint);
        mProgressPaint.setColor(Color.LTGRAY);
        // The 1 px gray min mark is drawn only while progress has not reached it.
        if (currentWidth < minWidth) {
            canvas.drawLine(minWidth, height / 2, minWidth + 1, height / 2, mProgressPaint);
        }
        // The last segment, between the two newest ticks, is painted gray over the red to show
        // what delete would remove.
        if (deleting) {
            canvas.drawLine(tick1, height / 2, tick2, height / 2, mProgressPaint);
        }

        // Starts at 2 to skip the seed zeros; each recorded tick gets a 1 px mark.
        for (int i = 2; i < ticks.size(); i++) {
            canvas.drawLine(toWidth(ticks.get(i)), height / 2, toWidth(ticks.get(i)) + 1, height
                    / 2, mProgressPaint);
        }
    }

    public float toWidth(float tick) {
        return tick / max * getWidth();
    }

    public void drawHint(Canvas canvas) {
        float currentWidth = getWidth() * mCurrent / max;
        canvas.save();
        // The bubble sits below the bar with its pointer at the current x; the text then goes one
        // bar height lower, inset by height.
        canvas.translate(currentWidth, height);
        canvas.drawPath(hintPath, mBgPaint);
        canvas.translate(0, height);
        canvas.drawText(text, height, fontHeight * 5 / 6, mTextPaint);
        canvas.restore();
    }

    public void tick() {
        ticks.add(mCurrent);
    }

    public boolean isDeleting() {
        return deleting;
    }

    public void showDelete() {
        deleting = true;
        postInvalidate();
    }

    public void delete() {
        // Example: ticks [0, 0, 4.2, 7.5], value 12, min 10: 7.5 is removed, setCurrent(4.2)
        // rewinds the bar, and since 4.2 <= 10 <= 12, onLessThanMin fires.
        if (ticks.size() > 2) {
            ticks.remove(ticks.size() - 1);
        }
        deleting = false;
        setCurrent(ticks.get(ticks.size() - 1));
    }

}
