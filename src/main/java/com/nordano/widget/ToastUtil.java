/*
 * Shows string toasts through the utils ToastUtil; the two-argument showL always uses the long
 * duration.
 */
package com.nordano.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /** Shows msg, long when longTime, else short. */
    public static void showL(Context context, String msg, boolean longTime) {
        com.nordano.utils.ToastUtil.show(context, msg, longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showL(Context context, String msg) {
        showL(context, msg, true);
    }
}
