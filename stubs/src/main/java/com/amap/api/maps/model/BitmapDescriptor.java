// Stand-in for the AMap SDK's BitmapDescriptor (com.amap.api.maps.model): called members only.
package com.amap.api.maps.model;

/** A marker icon, kept as the drawable resource it comes from. */
public class BitmapDescriptor {
    private final int mResId;

    BitmapDescriptor(int resId) {
        mResId = resId;
    }

    public int getResId() {
        return mResId;
    }
}
