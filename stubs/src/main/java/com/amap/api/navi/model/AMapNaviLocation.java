// Stand-in for the AMap navigation SDK's AMapNaviLocation (com.amap.api.navi.model): called members only.
package com.amap.api.navi.model;

/** A location during navigation. This stand-in navigates nowhere, so it makes none. */
public class AMapNaviLocation {
}
