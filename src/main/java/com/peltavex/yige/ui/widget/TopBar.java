/*
 * Title bar that inflates layout_top_bar into itself and exposes its left, right and title views
 * as public fields. setDetail and its parts pick text or image by argument type: a String shows
 * text, an Integer is taken as a resource id, and null hides that side. Until replaced, the left
 * side finishes the hosting activity.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.ui.base.BaseActivity;

/**
 * 
 * @ClassName: TopBar
 * @Description: 标题栏目控件
 * 
 */
public class TopBar extends FrameLayout {

	public View leftView;
	public View rightView;
	public TextView leftText;
	public ImageView leftImage;
	public TextView rightText;
	public ImageView rightImage;
	public TextView titleText;

	public TopBar(Context context) {
		this(context, null);
	}

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_top_bar, this, true);
		leftView = (View) findViewById(R.id.top_bar_left);
		leftText = (TextView) findViewById(R.id.top_bar_left_text);
		leftImage = (ImageView) findViewById(R.id.top_bar_left_img);
		rightView = (View) findViewById(R.id.top_bar_right);
		rightText = (TextView) findViewById(R.id.top_bar_right_text);
		rightImage = (ImageView) findViewById(R.id.top_bar_right_img);
		titleText = (TextView) findViewById(R.id.top_bar_title);
		// The cast requires the view's context to be a BaseActivity; any other context throws
		// ClassCastException on click.
		setLeftOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((BaseActivity)v.getContext()).finish();
			}
		});
	}

	public void setDetail(Object title, Object left, Object right) {
		setTitleDetail(title);
		setLeftDetail(left);
		setRightDetail(right);
	}

	public void setTitleDetail(Object title) {
		// An Integer is read as a string resource id; any other value is shown through toString,
		// so title must not be null.
		if (title instanceof Integer) {
			titleText.setText((int) title);
		} else {
			titleText.setText(title.toString());
		}
	}

	public void setLeftDetail(Object left) {
		// Types other than String and Integer leave the side as it was; null hides the whole left
		// view, and none of these methods makes it visible again.
		if (left != null) {
			if (left instanceof String) {
				leftImage.setVisibility(View.GONE);
				leftText.setVisibility(View.VISIBLE);
				leftText.setText(left.toString());
			} else if (left instanceof Integer) {
				leftImage.setVisibility(View.VISIBLE);
				leftText.setVisibility(View.GONE);
				leftImage.setImageResource((int) left);
			}
		} else {
			leftView.setVisibility(View.GONE);
		}
	}

	public void setRightDetail(Object right) {
		if (right != null) {
			if (right instanceof String) {
				rightImage.setVisibility(View.GONE);
				rightText.setVisibility(View.VISIBLE);
				rightText.setText(right.toString());
			} else if (right instanceof Integer) {
				rightImage.setVisibility(View.VISIBLE);
				rightText.setVisibility(View.GONE);
				rightImage.setImageResource((int) right);
			}
		} else {
			rightView.setVisibility(View.GONE);
		}
	}

	/**
	 * An overload taking two listeners; it does not replace View.setOnClickListener for the bar
	 * itself.
	 */
	public void setOnClickListener(OnClickListener leftClickListener,
			OnClickListener rightClickListener) {
		setLeftOnClickListener(leftClickListener);
		setRightOnClickListener(rightClickListener);
	}

	public void setRightOnClickListener(OnClickListener rightClickListener) {
		// A null listener hides the right side instead of clearing its listener.
		if (rightClickListener == null) {
			rightView.setVisibility(View.GONE);
		} else {
			rightView.setOnClickListener(rightClickListener);
		}

	}

	public void setLeftOnClickListener(OnClickListener leftClickListener) {
		if (leftClickListener == null) {
			leftView.setVisibility(View.GONE);
		} else {
			leftView.setOnClickListener(leftClickListener);
		}
	}
}
