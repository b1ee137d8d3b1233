package com.nordano.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetSystem {

    /** The current local time, shown as a list's last refresh time. */
    public static String GetNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
