// Stand-in for the AMap SDK's Marker (com.amap.api.maps.model): called members only.
package com.amap.api.maps.model;

/**
 * A marker on the map, made by AMap.addMarker. The map that holds it shows and hides its info
 * window. Markers are equal only to themselves.
 */
public abstract class Marker {
    private final MarkerOptions mOptions;

    protected Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public MarkerOptions getOptions() {
        return mOptions;
    }

    /** Shows the view of the map's InfoWindowAdapter for this marker, closing any other one. */
    public abstract void showInfoWindow();

    public abstract void hideInfoWindow();

    public abstract boolean isInfoWindowShown();
}
