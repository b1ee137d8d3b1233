// Stand-in for the AMap search SDK's GeocodeResult (com.amap.api.services.geocoder): called members only.
package com.amap.api.services.geocoder;

import java.util.List;

/** The answer of a forward geocode. The app starts none, so this stand-in makes none. */
public class GeocodeResult {
    private final List<GeocodeAddress> mAddresses;

    GeocodeResult(List<GeocodeAddress> addresses) {
        mAddresses = addresses;
    }

    public List<GeocodeAddress> getGeocodeAddressList() {
        return mAddresses;
    }
}
