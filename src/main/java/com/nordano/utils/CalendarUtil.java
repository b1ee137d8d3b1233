/*
 * Date helpers: a weekday label for a Date, and the millisecond gap between two timestamp strings.
 */
package com.nordano.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarUtil {

    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK counts from Calendar.SUNDAY = 1, so subtracting one maps Sunday to index 0,
        // 周日.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** start minus end in milliseconds, both as yyyy-MM-dd HH:mm:ss; 0 when either can't be read. */
    public static long calculateDiffTime(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // A null or malformed string makes parse throw, which gives 0; start half an hour
            // after end gives 1800000.
            return format.parse(start).getTime() - format.parse(end).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
