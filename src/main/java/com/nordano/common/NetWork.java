/*
 * Reports whether the device has a connected network, asked through the system connectivity
 * service. A missing service and no active network both count as offline.
 */
package com.nordano.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWork {

    /** True when an active network is connected. */
    public static boolean isNetStatue(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
