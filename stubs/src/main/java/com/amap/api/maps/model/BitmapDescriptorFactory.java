// Stand-in for the AMap SDK's BitmapDescriptorFactory (com.amap.api.maps.model): called members only.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
