// Stand-in for the AMap SDK's Poi (com.amap.api.maps.model): called members only.
package com.amap.api.maps.model;

/** A named place; its coordinate may be null. The id is not kept: nothing reads it. */
public class Poi {
    private final String mName;
    private final LatLng mCoordinate;

    public Poi(String name, LatLng coordinate, String poiId) {
        mName = name;
        mCoordinate = coordinate;
    }

    public String getName() {
        return mName;
    }

    public LatLng getCoordinate() {
        return mCoordinate;
    }
}
