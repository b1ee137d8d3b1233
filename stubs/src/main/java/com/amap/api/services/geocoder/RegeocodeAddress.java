// Stand-in for the AMap search SDK's RegeocodeAddress (com.amap.api.services.geocoder): called members only.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String mFormatAddress;

    RegeocodeAddress(String formatAddress) {
        mFormatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return mFormatAddress;
    }
}
