// Stand-in for the AMap navigation SDK's AmapNaviParams (com.amap.api.navi): called members only.
package com.amap.api.navi;

import com.amap.api.maps.model.Poi;

import java.util.List;

/**
 * The trip to plan: start and end, either may be null. Waypoints and the travel type are not
 * kept: no route is planned here (see AmapNaviPage).
 */
public class AmapNaviParams {
    private final Poi mStart;
    private final Poi mEnd;

    public AmapNaviParams(Poi start, List<Poi> ways, Poi end, AmapNaviType type) {
        mStart = start;
        mEnd = end;
    }

    public Poi getStart() {
        return mStart;
    }

    public Poi getEnd() {
        return mEnd;
    }
}
