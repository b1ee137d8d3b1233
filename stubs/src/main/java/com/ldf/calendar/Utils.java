// Stand-in for SuperCalendar's Utils (com.ldf.calendar): called members only.
package com.ldf.calendar;

import android.content.Context;

public class Utils {

    /** dp to whole pixels on this screen. */
    public static int dpi2px(Context context, float dpi) {
        return (int) (dpi * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
