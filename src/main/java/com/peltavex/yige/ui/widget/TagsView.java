/*
 * Lays out a YigeTag list as "#tag" labels in horizontal rows that wrap to the view's width, each
 * opening that tag's screen when clicked. A one-shot global layout listener does the first build
 * once the width is known, sets hasBuild and unregisters itself. Before that, setTags only stores
 * the list; after it, setTags rebuilds at once.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.data.YigeTag;
import com.peltavex.yige.utils.IntentUtils;

import java.util.List;

/**
 * 
 * @ClassName: TagsView
 * @Description: 标签控件
 * 
 */
public class TagsView extends LinearLayout {


	public List<YigeTag> tagList;
	/**
	 * Stays false until the first layout pass, before which getWidth would still be 0.
	 */
	boolean hasBuild = false;
	public TagsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				buildView();
				hasBuild = true;
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		setOrientation(VERTICAL);
	}

	public TagsView(Context context) {
		this(context, null);
	}

	public void setTags(List<YigeTag> tagList) {
		this.tagList = tagList;
		if (hasBuild) {
			buildView();
		}
	}

	void buildView() {
		removeAllViews();
		// tags may not be set yet when the first layout happens
		if (tagList == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		System.out.println("TagViews width :"+width);
		int marginH =  getResources().getDimensionPixelSize(R.dimen.margin_normal_1);
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// One LayoutParams object, with only a right margin, is shared by every label.
		layoutParams.setMargins(0, 0, marginH, 0);
		LinearLayout linearLayout = getTagLayout();
		int currentWidth = 0;
		for (final YigeTag yigeTag : tagList) {
			final String tag = yigeTag.getTag();
			TextView tagTv = new SimpleTextView(getContext());
			tagTv.setText("#" + tag);
			tagTv.setTextColor(getContext().getResources().getColor(R.color.item_video_tag_text_color));
			tagTv.setLayoutParams(layoutParams);
			tagTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					IntentUtils.jumpToTagActivity(getContext(), yigeTag);
				}
			});
			
			// The width the tag takes when shown: its "#" prefix and padding included.
			tagTv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			int textWidth = tagTv.getMeasuredWidth();
			// Example: inner width 200, marginH 10, labels 80 wide: used width goes 0, then 90,
			// then 180, and the third label sees 20 left < 90 and starts a new row.
			if (width - currentWidth < textWidth + marginH) {
				linearLayout = getTagLayout();
				currentWidth = 0;
			}

			currentWidth += textWidth + marginH;

			linearLayout.addView(tagTv);
		}

	}

	 /**
	  * Appends a new empty horizontal row below the existing ones and returns it; buildView always
	  * starts with one, even for an empty list.
	  */
	 LinearLayout getTagLayout() {

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(linearLayout);

		return linearLayout;
	}
	 OnClickListener onClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
		}
	};
}
