// Stand-in for the AMap SDK's CameraUpdate (com.amap.api.maps): called members only.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/** A camera move, made by CameraUpdateFactory and applied by AMap.moveCamera. */
public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
