/*
 * Approximates a blur with two box passes. Rows are blurred and transposed, then the transposed
 * rows, which are the original columns, are blurred and transposed back.
 */
package com.peltavex.yige.utils;

import android.graphics.Bitmap;

/**
 * 模糊：横向、纵向各一次 box blur
 */
public class FastBlur {

    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        // With canReuseInBitmap set, the input itself is modified and returned; otherwise a
        // mutable copy is blurred.
        Bitmap bitmap = canReuseInBitmap ? sentBitmap : sentBitmap.copy(sentBitmap.getConfig(), true);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        blurRows(pix, tmp, w, h, radius);
        blurRows(tmp, pix, h, w, radius);
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each row of in (h rows of w) and writes it transposed into out, so a second call does
     * the columns.
     */
    static void blurRows(int[] in, int[] out, int w, int h, int r) {
        // Each output pixel is the mean of 2r+1 neighbours, with the border pixel repeated past
        // the edges. A running sum adds the entering pixel and drops the leaving one, so the cost
        // per row grows linearly with w. Example: r = 2 averages 5 pixels.
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                // Writing at x*h+y transposes the result, so out has w rows of h.
                out[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
                int pIn = in[row + Math.min(x + r + 1, w - 1)];
                int pOut = in[row + Math.max(x - r, 0)];
                a += (pIn >>> 24) - (pOut >>> 24);
                red += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }
}
