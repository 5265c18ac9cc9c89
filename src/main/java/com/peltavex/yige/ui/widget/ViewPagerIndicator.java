/*
 * Horizontal tab strip tied to a ViewPager. It draws a filled bar under the current tab, slides
 * the bar as pages scroll, and scrolls itself so the current tab stays in view. The constructor
 * reads colors and sizes from styled attributes and registers a one-shot layout listener. On the
 * first layout that listener builds one TextView per title, highlights the pager's current page
 * and places the bar, so setViewPager and setTitle must run before then. Tapping a tab makes the
 * pager show its page.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.utils.DpSpDip2Px;

import java.util.List;

public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener,
		ViewTreeObserver.OnGlobalLayoutListener
{

	/**
	 * 指示器的路径
	 */
	private Path mPath;
	/**
	 * 三角形的宽度
	 */
	private int mTriangleWidth;
	/**
	 * 指示器的高度
	 */
	private int mTriangleHeight;
	private Paint mPaint;
	/**
	 * How many tabs fit across the view; getTabWidth divides the width by it, so it must not be
	 * zero.
	 */
	private int mTabVisibleCount = DEFAULT_TAB_COUNT;
	private int COLOR_TEXT_SELECTED = 0xFFFFFFFF;
	private int COLOR_TEXT_NORMAL = 0x77FFFFFF;
	private int TEXT_SIZE = 16;
	private int COLOR_LINE = 0x77FFFFFF;
	private static final int DEFAULT_TAB_COUNT = 4;
	ViewPager mViewPager;
	/**
	 * 填充的title
	 * 
	 * */
	List<String> mTitleList;

	/**
	 * Bar offset in pixels, (position + positionOffset) times the tab width; mInitTranslationX is
	 * a base offset added to it when drawing.
	 */
	private float mTranslationX;
	private int mInitTranslationX;

	public ViewPagerIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(HORIZONTAL);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.lzx);
		// 获取颜色和大小
		int color_line = ta.getColor(R.styleable.lzx_lzx_m_lineColor, COLOR_LINE);
		float lineHeight = ta.getDimensionPixelSize(R.styleable.lzx_lzx_l_lineHeight, 10);
		float text_size = ta.getDimensionPixelSize(R.styleable.lzx_lzx_g_textSize, TEXT_SIZE);
		int color_text_selected = ta.getColor(R.styleable.lzx_lzx_e_selectedColor, COLOR_TEXT_SELECTED);
		int color_text_normal = ta.getColor(R.styleable.lzx_lzx_f_unselectedColor, COLOR_TEXT_NORMAL);
		ta.recycle();
		COLOR_TEXT_NORMAL = color_text_normal;
		COLOR_TEXT_SELECTED = color_text_selected;
		COLOR_LINE = color_line;
		// TextView.setTextSize takes sp, so the pixel size read from the attributes is converted
		// back before genTextView uses it.
		TEXT_SIZE = DpSpDip2Px.px2sp(text_size);
		// The lineHeight value, 10 px by default, becomes the bar's thickness in initPath.
		mTriangleWidth = (int) lineHeight;

		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(COLOR_LINE);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setPathEffect(new CornerPathEffect(3));
		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public ViewPagerIndicator(Context context)
	{
		this(context, null);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// 拿到LinearLayout中的字view的个数
		int cCount = getChildCount();

		if (cCount == 0)
			return;
		for (int i = 0; i < cCount; i++)
		{
			View view = getChildAt(i);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
			lp.weight = 0;
			// Weight 0 keeps LinearLayout from stretching the child, so each tab is exactly one
			// visible slot wide.
			lp.width = getWidth() / mTabVisibleCount;
			view.setLayoutParams(lp);
		}

		// 添加点击事件
		setItemClick();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// 初始化默认的位置
		mInitTranslationX = 0;
		// The bar is one tab wide, so its path is rebuilt whenever the size changes.
		initPath();
	}

	private void initTriangle()
	{
		mPath = new Path();
		mTriangleHeight = mTriangleWidth / 2;

		// 绘制一个三角形

		mPath.moveTo(0, 0);
		mPath.lineTo(mTriangleWidth, 0);
		mPath.lineTo(mTriangleWidth / 2, -mTriangleHeight);
		mPath.close();
	}

	private void initPath()
	{
		mPath = new Path();
		mTriangleHeight = mTriangleWidth;

		// 绘制一个矩形

		mPath.moveTo(0, 0);
		mPath.lineTo(getTabWidth(), 0);
		mPath.lineTo(getTabWidth(), -mTriangleHeight);
		mPath.lineTo(0, -mTriangleHeight);
		mPath.close();
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		canvas.save();
		// 平移到指定位置
		canvas.translate(mInitTranslationX + mTranslationX, getHeight() + 1);
		canvas.drawPath(mPath, mPaint);
		canvas.restore();

		super.dispatchDraw(canvas);
	}

	public void setViewPager(ViewPager viewPager)
	{
		this.mViewPager = viewPager;

		this.mViewPager.addOnPageChangeListener(this);
	}

	/**
	 * 设置标题
	 * 
	 * */
	public void setTitle(List<String> titleList)
	{
		this.mTitleList = titleList;
		removeAllViews();
		for (int i = 0; i < titleList.size(); i++)
		{
			String title = titleList.get(i);
			TextView textView = genTextView();
			textView.setText(title);
			addView(textView);
		}

		// 添加点击事件
		setItemClick();
	}

	private TextView genTextView()
	{
		TextView tv = new SimpleTextView(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Text takes 5/6 of a slot with equal side margins: a 120 px slot gives 100 px of text and
		// 10 px on each side.
		lp.width = getTabWidth() * 5 / 6;
		lp.setMargins((getTabWidth() - lp.width) / 2, 0, (getTabWidth() - lp.width) / 2, 0);
		tv.setLayoutParams(lp);
		tv.setTextColor(COLOR_TEXT_NORMAL);
		tv.setGravity(Gravity.CENTER);
		tv.setTextSize(TEXT_SIZE);
		tv.setSingleLine();
		tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		return tv;
	}

	private void setItemClick()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			final View view = getChildAt(i);
			final int index = i;
			view.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					mViewPager.setCurrentItem(index, true);
				}
			});
		}
	}

	@Override
	public void onPageScrollStateChanged(int state)
	{

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		scroll(position, positionOffset);
		System.out.println("OnPageScrolled: position" + position + ", " + "positionOffset" + positionOffset
				+ ", positionOffsetPixels" + positionOffsetPixels);

	}

	@Override
	public void onPageSelected(int position)
	{
		// 重置textView颜色
		resetTextViewColor();
		// 高亮
		highLightTextView(position);
	}

	/**
	 * 重置文本颜色
	 */
	private void resetTextViewColor()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			View view = getChildAt(i);
			if (view instanceof TextView)
			{
				((TextView) view).setTextColor(COLOR_TEXT_NORMAL);
				((TextView) view).setSelected(false);
			}
		}

	}

	/**
	 * 高亮文本
	 * 
	 * @param position
	 */
	private void highLightTextView(int position)
	{
		View view = getChildAt(position);
		if (view instanceof TextView)
		{
			((TextView) view).setTextColor(COLOR_TEXT_SELECTED);
			((TextView) view).setSelected(true);
		}

	}

	private void scroll(int position, float positionOffset)
	{
		// 不断改变偏移量，invalidate
		int itemWidth = getTabWidth();
		// With 100 px tabs, position 2 and offset 0.5 put the bar at 250 px.
		mTranslationX = (position + positionOffset) * itemWidth;

		int tabWidth = getTabWidth();
		// 容器移动，在tab处于移动至最后一个时
		if(positionOffset >= 0 && position >= (mTabVisibleCount - 2) && getChildCount() > mTabVisibleCount)
		{
			if (mTabVisibleCount != 1)
			{
				if (position < getChildCount() - 2)
				{
					int r = (int) ((position - (mTabVisibleCount - 2) + positionOffset) * tabWidth);
					this.scrollTo(r, 0);
				}
			} else
			// 为count为1时的特殊处理
			{
				// With one visible tab the strip follows the bar exactly.
				int r = (int) ((position + positionOffset) * tabWidth);
				this.scrollTo(r, 0);
			}
		}

		invalidate();
	}

	private int getTabWidth()
	{
		return (getRight() - getLeft()) / mTabVisibleCount;
	}

	public void setVisibleTabCount(int count)
	{
		// Only stores the count; tabs already added keep their old widths until setTitle rebuilds
		// them.
		this.mTabVisibleCount = count;
	}

	@Override
	public void onGlobalLayout()
	{
		setTitle(mTitleList);
		highLightTextView(mViewPager.getCurrentItem());
		scroll(mViewPager.getCurrentItem(), 0);
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}

	float downX = 0, lastX = 0;
	final int INTERCEPT_LIMIT = 20;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		int action = ev.getAction();
		float x = ev.getX();
		ev.getY();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
		{
			downX = x;
			lastX = x;
			break;
		}
		case MotionEvent.ACTION_MOVE:
		{
			// Once the finger moves 20 px or more horizontally from where it went down, returning
			// true takes the gesture from the tabs so it is not treated as a click.
			if (Math.abs(x - downX) < INTERCEPT_LIMIT)
				break;
			else
				return true;
		}
		default:
			break;
		}

		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y)
	{
		// Clamps horizontal scroll to 0..(total tab width - view width): 6 tabs of 100 px in a 400
		// px view allow 0 to 200. When all tabs fit, maxX is negative and the result is 0; y is
		// always 0.
		int maxX = getTabWidth() * getChildCount() - getWidth();
		int minX = 0;
		super.scrollTo(Math.max(Math.min(maxX, x), minX), 0);
	}


}
