// Stand-in for the AMap SDK's MyLocationStyle (com.amap.api.maps.model): called members only.
package com.amap.api.maps.model;

/**
 * How the map follows the device's location; each setter returns the style for chaining. Only the
 * interval changes what this map does: it draws no location dot, so type, dot and anchor are not
 * kept.
 */
public class MyLocationStyle {
    private long mInterval = 2000;

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    /** The time between location fixes, in ms. */
    public MyLocationStyle interval(long interval) {
        mInterval = interval;
        return this;
    }

    public MyLocationStyle showMyLocation(boolean show) {
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        return this;
    }

    public long getInterval() {
        return mInterval;
    }
}
