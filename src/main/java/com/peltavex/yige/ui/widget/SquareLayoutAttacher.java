/*
 * Keeps a view at a fixed width-to-height ratio by adding a global layout listener. attach derives
 * the height from the laid-out width, and attachH derives the width from the laid-out height.
 * Writing the new size into the layout params triggers another layout, and the equality check ends
 * that cycle once the size matches. SimpleImageView instances are also given the ratio.
 */
package com.peltavex.yige.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 正方形View
 *
 */
public class SquareLayoutAttacher {
    public static void attach(final View view) {
        attach(view, 1);
    }

    public static void attach(final View view, float w2h) {
        final float scale = w2h;
        // Never removed; it re-applies the size when a global layout changes it. Width is 0 before
        // the first layout.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        int width = view.getRight() - view.getLeft();
                        // For example, a width of 300 with w2h 1.5 gives a height of 200. The int
                        // cast truncates.
                        int height = (int) (width / scale);
                        // Returning when nothing changed keeps the listener from requesting
                        // another layout in response to its own output.
                        if (lp.width == width && lp.height == height) return;
                        lp.width = width;
                        lp.height = height;
                        view.setLayoutParams(lp);
                    }
                }
        );

        if (view instanceof SimpleImageView) {
            ((SimpleImageView)view).setAspectRatio(w2h);
        }

    }

    /**
     * 横向拉伸
     * @param view
     */
    public static void attachH(final View view) {
        attachH(view, 1);
    }

    /**
     * 横向拉伸
     * @param view
     */
    public static void attachH(final View view, float w2h) {
        final float scale = w2h;
        // As in attach, this listener is never removed.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewGroup.LayoutParams lp = view.getLayoutParams();
                        int height = view.getBottom() - view.getTop();
                        // For example, a height of 40 with w2h 1 gives a width of 40. The ratio
                        // multiplies here instead of dividing.
                        int width = (int) (height * scale);
                        if (lp.width == width && lp.height == height) return;
                        lp.width = width;
                        lp.height = height;
                        view.setLayoutParams(lp);
                    }
                }
        );

        if (view instanceof SimpleImageView) {
            ((SimpleImageView)view).setAspectRatio(w2h);
        }

    }

}
