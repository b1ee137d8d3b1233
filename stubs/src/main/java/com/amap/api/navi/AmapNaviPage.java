// Stand-in for the AMap navigation SDK's AmapNaviPage (com.amap.api.navi): called members only.
package com.amap.api.navi;

import android.content.Context;

/**
 * The navigation pages. Route planning and guidance are the vendor's engine on a device, so the
 * route page of this stand-in only takes the trip: getParams() gives the last one asked for, and
 * no callback is called.
 */
public class AmapNaviPage {
    private static final AmapNaviPage INSTANCE = new AmapNaviPage();
    private AmapNaviParams mParams;

    public static AmapNaviPage getInstance() {
        return INSTANCE;
    }

    public void showRouteActivity(Context context, AmapNaviParams params, INaviInfoCallback callback) {
        mParams = params;
    }

    public AmapNaviParams getParams() {
        return mParams;
    }
}
