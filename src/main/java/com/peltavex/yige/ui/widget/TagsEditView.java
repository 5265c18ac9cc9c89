/*
 * Shows editable tags as rows of text labels that wrap to the view's width, plus an add-tag label
 * that calls its own listener. Two lists run side by side: realTags holds the raw tag strings that
 * getTags returns, and mTags holds the shown strings, with the prefix from getShownTag, in display
 * order. Every change to mTags that redraws goes through buildView, which removes all child views
 * and lays the rows out again. The constructor adds the add-tag label first and addTag inserts at
 * the front, so that label stays last until setTags clears the list.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltavex.yige.R;
import com.peltavex.yige.utils.TypedArrayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * @ClassName: TagsEditView
 * @Description: 可编辑 标签控件
 * 
 */
public class TagsEditView extends LinearLayout {

	private OnClickListener tagClickListener;

	private OnClickListener addTagClickListener;

	private List<String> mTags;
	private List<String> realTags;
	/**
	 * Static, so each new instance rewrites TAG and TAG_PREFIX from string resources for every
	 * instance.
	 */
	public static String TAG;
	private static String TAG_PREFIX;

	private boolean showTagPrefix = true;//显示tag前缀

	public TagsEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.lzx);

		tagMargin = TypedArrayUtil.getMargin(ta, getResources()
				.getDimensionPixelSize(R.dimen.margin_normal_1));

		tagTextColor = TypedArrayUtil.getTextColor(ta, 0);
		tagTextSize = TypedArrayUtil.getTextSize(ta, 30);
		tagUnselectedColor = TypedArrayUtil.getTextUnSelectedColor(ta, 0);
		tagBackground = TypedArrayUtil.getBackground(ta, null);
		ta.recycle();
		TAG = context.getString(R.string.tag_tag);
		TAG_PREFIX = context.getString(R.string.tag_prefix);
		mTags = new ArrayList<String>();
		realTags = new ArrayList<String>();
		// Seeds the add-tag label; it goes into mTags only, since addTag keeps TAG out of
		// realTags.
		addTag(TAG);
	}

	public TagsEditView(Context context) {
		this(context, null);
	}

	/**
	 * 
	 * @Title: setOnTagClickListener
	 * @Description: 标签点击
	 * @param clickListener
	 * @return void
	 */
	public void setOnTagClickListener(OnClickListener clickListener) {
		tagClickListener = clickListener;
	}

	/**
	 * 
	 * @Title: setOnAddTagClickListener
	 * @Description: 添加标签点击
	 * @param clickListener
	 * @return void
	 */
	public void setOnAddTagClickListener(OnClickListener clickListener) {
		addTagClickListener = clickListener;
	}

	/**
	 * 
	 * @Title: getTags
	 * @Description: 获取标签列表
	 * @return List<String>
	 */
	public List<String> getTags() {
		// Returns the live list, not a copy, so changes made by the caller alter the view's tag
		// set.
		return this.realTags;
	}

	/**
	 * 
	 * @Title: addTag
	 * @Description: 添加标签
	 * @param tag
	 * @return void
	 */
	public void addTag(String tag) {
		// Raw tags already present are ignored. The add-tag label is recognized by identity with
		// the TAG string object, not by equals.
		if (!realTags.contains(tag)) {
			if (tag != TAG) {
				realTags.add(tag);
			}
			String shownTag = getShownTag(tag);
			// Inserted at index 0, so new tags show first and the add-tag label stays at the end.
			mTags.add(0, shownTag);
			buildView();
		}
	}

	/**
	 * 
	 * @Title: setTags
	 * @Description: 批量设置标签
	 * @param tags
	 * @return void
	 */
	public void setTags(Collection<String> tags) {
		// Both lists are cleared, which also drops the add-tag label; setEditable(true) adds it
		// back for the next rebuild.
		mTags.clear();
		realTags.clear();

		if (tags != null) {
			realTags.addAll(tags);
			for (String t : tags) {
				// Shown forms are deduplicated, while realTags keeps the input as given,
				// duplicates included.
				if (!mTags.contains(getShownTag(t))) {

					mTags.add(getShownTag(t));
				}
			}
		}

		// The rebuild runs 300 ms later on the UI thread, so the old rows stay on screen until
		// then.
		TagsEditView.this.postDelayed(new Runnable() {

			@Override
			public void run() {
				buildView();
			}
		}, 300);
	}

	/**
	 * 
	 * @Title: deleteTag
	 * @Description: 删除标签
	 * @param tag
	 * @return void
	 */
	public void deleteTag(String tag) {
		// realTags holds unprefixed strings, so while showTagPrefix is on, a shown tag P + "cat"
		// is stripped back to "cat" before removal; getShownTag then re-prefixes it to find the
		// mTags entry.
		realTags.remove(showTagPrefix && tag.startsWith(TAG_PREFIX) ? tag.substring(TAG_PREFIX.length()) : tag);
		String shownTag = getShownTag(tag);
		if (mTags.contains(shownTag)) {
			mTags.remove(shownTag);
			buildView();
		}
	}

	/**
	 * 
	 * @Title: buildView
	 * @Description: 重新绘制标签
	 * @return void
	 */
	public void buildView() {
		removeAllViews();

		LinearLayout linearLayout = getLinearLayout();
		int totalWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int currentWidth = 0;
		TextView tagView = null;
		for (String tag : mTags) {
			tagView = genTagView(tag);

			tagView.getWidth();
			float textWidth = tagView.getPaint().measureText(tag);

			// The estimate is text width plus margin and padding on both sides, 4 * tagMargin.
			// Example: inner width 300, tagMargin 10, texts 100 wide: the first two fit (0, then
			// 140 used), and the third sees 20 left < 140 and opens a new row.
			if (totalWidth - currentWidth < textWidth
					+ (4 * tagMargin)) {
				linearLayout = getLinearLayout();
				currentWidth = 0;
			}

			linearLayout.addView(tagView);

			currentWidth += textWidth + (4 * tagMargin);
		}

		// The add-tag entry gets the unselected color and the add listener only when it is last;
		// tagView then holds its view.
		if (mTags.size() > 0
				&& mTags.get(mTags.size() - 1).equals(getShownTag(TAG))) {
			tagView.setTextColor(tagUnselectedColor);
			tagView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (addTagClickListener != null) {
						addTagClickListener.onClick(v);
					}
				}
			});
		}

	}

	/**
	 * Every label uses the same style fields; clicks read tagClickListener at click time, so a
	 * later setOnTagClickListener still applies to labels already built.
	 */
	private TextView genTagView(String tag) {
		LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		layoutParams.bottomMargin = tagMargin;
		layoutParams.topMargin = tagMargin;
		layoutParams.rightMargin = tagMargin;
		layoutParams.leftMargin = tagMargin;

		TextView tagTv = new SimpleTextView(getContext());
		tagTv.setText(tag);
		tagTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
		tagTv.setTextColor(tagTextColor);
		tagTv.setPadding(tagMargin, tagMargin, tagMargin, tagMargin);
		tagTv.setBackgroundDrawable(tagBackground);
		tagTv.setLayoutParams(layoutParams);
		tagTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (tagClickListener != null) {
					tagClickListener.onClick(v);
				}
			}
		});
		return tagTv;
	}

	/**
	 * Set once in the constructor from styled attributes; tagMargin is used both as the margin and
	 * as the padding of each label.
	 */
	int tagMargin;
	int tagTextColor;
	int tagTextSize;
	int tagUnselectedColor;
	Drawable tagBackground;

	private LinearLayout getLinearLayout() {

		LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(linearLayout);

		return linearLayout;
	}

	/**
	 * 
	 * @Title: getShownTag
	 * @Description: 获取显示标签
	 * @param tag
	 *            原始标签
	 * @return String
	 */
	private String getShownTag(String tag) {
		// With prefix P: "cat" becomes P + "cat", already-prefixed strings pass through, and with
		// showTagPrefix off nothing changes.
		return tag.startsWith(TAG_PREFIX) || !showTagPrefix ? tag : TAG_PREFIX + tag;
	}

	/**
	 * Changes mTags only and does not call buildView, so the add-tag label appears or goes away on
	 * the next rebuild.
	 */
	public void setEditable(boolean editable) {
		if (editable) {
			mTags.add(getShownTag(TAG));
		} else {
			mTags.remove(getShownTag(TAG));
		}
	}

	/**
	 * 
	 * @Title: showTagPrefix
	 * @Description: 设置是否显示前缀
	 * @param b
	 * @return void
	 */
	public void showTagPrefix(boolean b) {
		// Affects only tags added or deleted after the call; entries already in mTags keep their
		// form.
		this.showTagPrefix = b;
	}
}
