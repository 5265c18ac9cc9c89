/*
 * Formats times and durations for display and pulls a year-month-day triple out of free text.
 */
package com.peltavex.yige.utils;

import android.content.Context;

import com.peltavex.yige.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TimeUtils {
    public static final int SECOND = 1000;
    public static final int MINUTE = 60000;
    public static final int HOUR = 3600000;
    public static final int DAY = 86400000;
    /**
     * Four digits, then one or two, then one or two, each pair split by a possibly empty
     * non-whitespace run; "1990-05-07" and "19900507" both give 1990, 5, 7.
     */
    static String birthReg = "(\\d{4})\\S*?(\\d{1,2})\\S*?(\\d{1,2})";
    private TimeUtils() {

    }

    public static String getMilliSecondTimeString(Context context, long milliSeconds) {
        String string = null;
        long curTime = System.currentTimeMillis();
        // A future timestamp gives a negative difference and so reads as just now; e.g. 150000 ms
        // ago gives 2 in the minute string.
        long dtime = curTime - milliSeconds;
        if (dtime < MINUTE) {
            string = context.getString(R.string.just_now);
        } else if (dtime < HOUR) {
            string = context.getString(R.string.time_minute_before, dtime / MINUTE);
        } else if (dtime < DAY) {
            string = context.getString(R.string.time_hour_before, dtime / HOUR);
        } else {
            // Older than a day, the string resource is itself the date pattern.
            SimpleDateFormat format = new SimpleDateFormat(
                    context.getString(R.string.time_day_before));
            string = format.format(new Date(milliSeconds));
        }

        return string;
    }

    public static String getSecondTimeString(Context context, long seconds) {
        return getMilliSecondTimeString(context, seconds * SECOND);
    }

    public static int[] getTime(String day){
        Pattern p = Pattern.compile(birthReg);
        Matcher m = p.matcher(day);
        if(m.find()){
            return new int[]{Integer.parseInt(m.group(1)),Integer.parseInt(m.group(2)),Integer.parseInt(m.group(3))};
        }
        // Fallback when no triple is found, including text split only by spaces.
        return new int[]{1990,1,1};
    }

    public static String getCurrentTime(){
        return getCurrentTime("yyyy-MM-dd_HH-mm-ss");
    }

    public static String getCurrentTime(String formatStr){
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        return format.format(new Date());
    }
    public static String toVideoTime(long ms){
        String hourPrefix = "";
        // The hour is prepended as literal text from 3600 s on. For example, 3725000 ms gives
        // "1:02:05".
        if(ms/SECOND >=3600){
            hourPrefix = (ms/HOUR)+":";
        }
        SimpleDateFormat format = new SimpleDateFormat(hourPrefix+"mm:ss");
        // The duration is formatted as a moment after the epoch, so UTC keeps the local offset out
        // of the minutes and seconds.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }
}
