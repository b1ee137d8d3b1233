// Stand-in for the AMap SDK's Polyline (com.amap.api.maps.model): called members only.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on the map, made by AMap.addPolyline. */
public class Polyline {
    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;

    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<>(options.getPoints());
        mColor = options.getColor();
        mWidth = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }
}
