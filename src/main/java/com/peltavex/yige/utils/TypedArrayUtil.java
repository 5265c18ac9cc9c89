/*
 * Reads styled attributes from a TypedArray by fixed index, returning the caller's default when an
 * attribute is absent. Indices 0 to 10 are hard-coded, so the array must come from an attribute
 * set ordered to match them.
 */
package com.peltavex.yige.utils;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class TypedArrayUtil {

    private TypedArrayUtil() {

    }

    public static int getTextColor(TypedArray typedArray, int def) {
        return typedArray.getColor(3, def);
    }

    public static String getText(TypedArray typedArray, String def) {
        String text = typedArray.getString(7);

        // An empty string is treated like a missing one and falls back to def.
        return !TextUtils.isEmpty(text) ? text : def;
    }

    public static int getTextSize(TypedArray typedArray, int def) {
        // getDimensionPixelOffset truncates the converted size to whole pixels rather than
        // rounding.
        return typedArray.getDimensionPixelOffset(6, def);
    }

    public static int getTextSelectedColor(TypedArray typedArray, int def) {
        return typedArray.getColor(4, def);
    }

    public static int getTextUnSelectedColor(TypedArray typedArray, int def) {
        return typedArray.getColor(5, def);
    }

    public static int getMargin(TypedArray typedArray, int def) {
        return typedArray.getDimensionPixelOffset(10, def);
    }

    public static Drawable getBackground(TypedArray typedArray, Drawable def) {
        Drawable drawable = typedArray.getDrawable(8);

        // A null drawable, meaning the attribute is not set, falls back to def.
        return drawable != null ? drawable : def;
    }

    public static Drawable getImage(TypedArray typedArray, Drawable def) {
        Drawable drawable = typedArray.getDrawable(9);

        return drawable != null ? drawable : def;
    }

    public static int getMin(TypedArray typedArray, int def) {
        // Indices 0 and 1 are plain integers, read without unit conversion.
        return typedArray.getInt(0, def);
    }

    public static int getMax(TypedArray typedArray, int def) {
        return typedArray.getInt(1, def);
    }

    public static int getHeight(TypedArray typedArray, int def) {
        return typedArray.getDimensionPixelOffset(2, def);
    }

}
