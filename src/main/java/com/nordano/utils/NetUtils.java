/*
 * Passes the network availability check to NetWork.isNetStatue and returns its answer.
 */
package com.nordano.utils;

import android.content.Context;

import com.nordano.common.NetWork;

public class NetUtils {

    public static boolean checkNetworkInfo(Context context) {
        return NetWork.isNetStatue(context);
    }
}
