/*
 * Draws the text line by line itself and uses the layout only for line breaks and baselines. Until
 * a layout exists it falls back to the normal draw.
 */
package com.peltavex.yige.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * 两端对齐的长文本：除段落最后一行外，每行把剩余宽度平均分到字符之间。
 */
public class BigJustifyTextView extends SimpleTextView {

	public BigJustifyTextView(Context context) {
		super(context);
	}

	public BigJustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Layout layout = getLayout();
		if (layout == null) {
			super.onDraw(canvas);
			return;
		}
		TextPaint paint = getPaint();
		// super.onDraw is skipped on this path, so the text color and drawable state are copied
		// onto the paint by hand.
		paint.setColor(getCurrentTextColor());
		paint.drawableState = getDrawableState();
		String text = getText().toString();
		float left = getTotalPaddingLeft();
		float top = getTotalPaddingTop();
		int width = layout.getWidth();
		for (int i = 0; i < layout.getLineCount(); i++) {
			int end = layout.getLineEnd(i);
			String line = text.substring(layout.getLineStart(i), layout.getLineVisibleEnd(i));
			float y = top + layout.getLineBaseline(i);
			// 段落最后一行（文本末尾或以换行结束）按原样左对齐
			boolean paragraphEnd = end == text.length() || text.charAt(end - 1) == '\n';
			// Counting code points keeps a surrogate pair as one slot. A line with fewer than two
			// has no gap to spread.
			int count = line.codePointCount(0, line.length());
			if (paragraphEnd || count < 2) {
				canvas.drawText(line, left, y, paint);
				continue;
			}
			// Example: a width of 300 and a line measuring 240 over 7 code points gives a gap of
			// 60 / 6 = 10 after each character but the last.
			float gap = (width - paint.measureText(line)) / (count - 1);
			float x = left;
			for (int j = 0; j < line.length(); ) {
				int next = j + Character.charCount(line.codePointAt(j));
				canvas.drawText(line, j, next, x, y, paint);
				x += paint.measureText(line, j, next) + gap;
				j = next;
			}
		}
	}
}
