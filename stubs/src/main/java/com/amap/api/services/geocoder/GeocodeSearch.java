// Stand-in for the AMap search SDK's GeocodeSearch (com.amap.api.services.geocoder): called members only.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

/**
 * Reverse geocoding. The vendor's address server is out of reach, so the address is written from
 * the point itself, e.g. "纬度39.90000,经度116.40000"; it arrives later on the main thread with
 * rCode 1000 (success).
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        final String address = String.format(Locale.US, "纬度%.5f,经度%.5f",
                query.point.getLatitude(), query.point.getLongitude());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(address)), 1000);
                }
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
