// Stand-in for the AMap search SDK's LatLonPoint (com.amap.api.services.core): called members only.
package com.amap.api.services.core;

/** A point in degrees, as the search services take it. */
public class LatLonPoint {
    private final double mLatitude;
    private final double mLongitude;

    public LatLonPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }
}
