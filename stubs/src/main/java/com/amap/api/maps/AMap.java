// Stand-in for the AMap SDK's AMap (com.amap.api.maps): called members only.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a MapView. It keeps what is put on it, for the app and for whoever reads it:
 * - markers: getMapScreenMarkers() lists every marker on the map, in the order added; each keeps
 *   its MarkerOptions (position, icon, title, zIndex, anchor) and tells isInfoWindowShown().
 * - info window: showInfoWindow() adds the InfoWindowAdapter's view to the MapView (one at a time)
 *   above the marker; hideInfoWindow() and clear() remove it.
 * - lines: getPolylines(); camera: getCameraPosition(), which getProjection() maps to pixels.
 * - marker taps: a touch released on the MapView within 24 dp of a marker's projected point calls
 *   the OnMarkerClickListener with the nearest such marker, e.g. ACTION_DOWN and ACTION_UP at
 *   getProjection().toScreenLocation(marker.getPosition()) through mapView.dispatchTouchEvent.
 * - my location: while enabled, the fixes of the device's GPS provider (LocationManager: its last
 *   known fix, then its updates at the style's interval) reach the OnMyLocationChangeListener on
 *   the main thread; no fix, no call.
 */
public class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mMapView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), 10);
    private MyLocationStyle mMyLocationStyle = new MyLocationStyle();
    private boolean mMyLocationEnabled;
    private OnMyLocationChangeListener mMyLocationListener;
    private OnMarkerClickListener mMarkerClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private Marker mInfoWindowMarker;
    private View mInfoWindow;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(location);
        }
    };

    AMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        mMyLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        LocationManager manager = (LocationManager) mMapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        manager.removeUpdates(mLocationListener);
        mMyLocationEnabled = enabled;
        if (!enabled) {
            return;
        }
        try {
            final Location last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(last);
                    }
                });
            }
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mMyLocationStyle.getInterval(), 0,
                    mLocationListener, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            // No location permission or no GPS provider: the map gets no fix.
        }
    }

    private void deliver(Location location) {
        if (mMyLocationEnabled && mMyLocationListener != null) {
            mMyLocationListener.onMyLocationChange(location);
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mMyLocationListener = listener;
    }

    /** This map has one type, the normal one. */
    public void setMapType(int type) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void showInfoWindow() {
                showInfoWindowOf(this);
            }

            @Override
            public void hideInfoWindow() {
                if (mInfoWindowMarker == this) {
                    removeInfoWindow();
                }
            }

            @Override
            public boolean isInfoWindowShown() {
                return mInfoWindowMarker == this;
            }
        };
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    /** Removes every marker, line and the info window. */
    public void clear() {
        removeInfoWindow();
        mMarkers.clear();
        mPolylines.clear();
    }

    /** A move to a null target is ignored. */
    public void moveCamera(CameraUpdate update) {
        if (update.target != null) {
            mCamera = new CameraPosition(update.target, update.zoom);
        }
    }

    public Projection getProjection() {
        return new Projection(mCamera, mMapView.getWidth(), mMapView.getHeight());
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(mMarkers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    private void showInfoWindowOf(Marker marker) {
        removeInfoWindow();
        if (mInfoWindowAdapter == null) {
            return;
        }
        View view = mInfoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = mInfoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            return;
        }
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // The window's bottom centre sits on the marker's point.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Point point = getProjection().toScreenLocation(marker.getPosition());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = point.x - view.getMeasuredWidth() / 2;
        params.topMargin = point.y - view.getMeasuredHeight();
        mMapView.addView(view, params);
        mInfoWindowMarker = marker;
        mInfoWindow = view;
    }

    private void removeInfoWindow() {
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
        }
        mInfoWindowMarker = null;
        mInfoWindow = null;
    }

    /** A tap at (x, y) on the MapView: clicks the nearest marker within 24 dp, if any. */
    void tap(float x, float y) {
        float radius = 24 * mMapView.getResources().getDisplayMetrics().density;
        Projection projection = getProjection();
        Marker hit = null;
        double best = radius * radius;
        for (Marker marker : mMarkers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            double distance = (point.x - x) * (point.x - x) + (point.y - y) * (point.y - y);
            if (distance <= best) {
                best = distance;
                hit = marker;
            }
        }
        if (hit != null && mMarkerClickListener != null) {
            mMarkerClickListener.onMarkerClick(hit);
        }
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }
}
