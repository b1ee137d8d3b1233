// Stand-in for the AMap search SDK's RegeocodeQuery (com.amap.api.services.geocoder): called members only.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * A reverse geocode of a point. The radius and the coordinate type are not kept: the address
 * this stand-in gives is built from the point alone.
 */
public class RegeocodeQuery {
    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
