// Stand-in for the AMap search SDK's RegeocodeResult (com.amap.api.services.geocoder): called members only.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
    private final RegeocodeAddress mAddress;

    RegeocodeResult(RegeocodeAddress address) {
        mAddress = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return mAddress;
    }
}
