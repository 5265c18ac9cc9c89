/*
 * String and number conversions with fixed fallbacks.
 */
package com.peltavex.yige.utils;

import java.text.DecimalFormat;

public class ParseUtil {

    private ParseUtil() {

    }

    /**
     * Null, non-numeric or out-of-range input all give 0.
     */
    public static int parseInt(String data) {
        int ret = 0;

        try {
            ret = Integer.parseInt(data);
        } catch (Exception e) {
            ret = 0;
        }

        return ret;
    }

    public static String toString(double data, int decimalPlaces) {
        String formatString = getDecimalFormatString(decimalPlaces);
        DecimalFormat df = new DecimalFormat(formatString);

        return df.format(data);
    }

    /**
     * Builds "0." plus one zero per place, e.g. 2 gives "0.00", so 3.14159 formats as "3.14"; zero
     * or a negative count gives "0.".
     */
    private static String getDecimalFormatString(int decimalPlaces) {
        String result = "0.";
        while (decimalPlaces-- > 0) {
            result += 0;
        }

        return result;
    }
}
