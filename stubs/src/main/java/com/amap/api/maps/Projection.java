// Stand-in for the AMap SDK's Projection (com.amap.api.maps): called members only.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * Map points to view pixels and back for one camera: the camera's target sits at the centre of
 * the view, and a degree spans 256 * 2^zoom / 360 pixels on both axes (north is up).
 */
public class Projection {
    private final LatLng mTarget;
    private final double mPixelsPerDegree;
    private final int mCenterX;
    private final int mCenterY;

    Projection(CameraPosition camera, int width, int height) {
        mTarget = camera.target;
        mPixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
        mCenterX = width / 2;
        mCenterY = height / 2;
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(mCenterX + (latLng.longitude - mTarget.longitude) * mPixelsPerDegree),
                (int) Math.round(mCenterY - (latLng.latitude - mTarget.latitude) * mPixelsPerDegree));
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(mTarget.latitude - (point.y - mCenterY) / mPixelsPerDegree,
                mTarget.longitude + (point.x - mCenterX) / mPixelsPerDegree);
    }
}
