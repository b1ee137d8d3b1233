/*
 * Pairs an id, a palte string and a LatLng, with equals and hashCode both based on palte alone.
 */
package com.nordano.bean;

import com.amap.api.maps.model.LatLng;

public class MarkerEntry {
    public String vId;
    public String palte;
    public LatLng latLng;

    @Override
    public boolean equals(Object obj) {

        if ( !(obj instanceof MarkerEntry)) return false;

        MarkerEntry markerEntry = ((MarkerEntry) obj);
        // A null palte on the other entry throws NullPointerException here.
        if (markerEntry.palte.equals(this.palte)) return true;

        return false;

    }

    @Override
    public int hashCode() {
        return palte != null ? palte.hashCode() : 0;
    }
}
