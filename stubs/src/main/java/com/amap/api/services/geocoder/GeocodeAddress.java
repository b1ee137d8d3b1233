// Stand-in for the AMap search SDK's GeocodeAddress (com.amap.api.services.geocoder): called members only.
package com.amap.api.services.geocoder;

/** An address found by a forward geocode, which the app never starts (see GeocodeResult). */
public class GeocodeAddress {
    private final String mFormatAddress;

    GeocodeAddress(String formatAddress) {
        mFormatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }
}
