// Stand-in for the AMap SDK's PolylineOptions (com.amap.api.maps.model): called members only.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/** What a line is made of; each setter returns the options for chaining. */
public class PolylineOptions {
    private final List<LatLng> mPoints = new ArrayList<>();
    private int mColor = 0xff000000;
    private float mWidth = 10;

    /** Appends the points, copied, so later changes to the source leave the line alone. */
    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            mPoints.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }

    public PolylineOptions width(float width) {
        mWidth = width;
        return this;
    }

    List<LatLng> getPoints() {
        return mPoints;
    }

    int getColor() {
        return mColor;
    }

    float getWidth() {
        return mWidth;
    }
}
