// Stand-in for the AMap SDK's MapView (com.amap.api.maps): called members only.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The view that holds a map. It draws no tiles, no markers and no lines (the map engine is the
 * vendor's native renderer); it hosts the shown info window, and a tap on it reaches the marker
 * drawn at that point (see AMap). The lifecycle calls have nothing to keep, except that
 * onDestroy stops the location updates.
 */
public class MapView extends FrameLayout {
    private final AMap mMap;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMap = new AMap(this);
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        mMap.setMyLocationEnabled(false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            mMap.tap(event.getX(), event.getY());
        }
        return true;
    }
}
