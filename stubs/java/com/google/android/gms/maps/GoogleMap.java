// Stand-in for Google Maps' GoogleMap (play-services-maps). The Maps service cannot run here and
// nothing is drawn; the map keeps its camera, markers, settings and listeners, and after each
// camera change calls the move listener and then the idle listener on the main thread, as a map
// does when the camera comes to rest.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private OnCameraMoveListener moveListener;
    private OnCameraIdleListener idleListener;
    private boolean restPending;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(markers, options);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        change(update.applyTo(camera));
    }

    /** The animation ends where moveCamera goes; the listeners hear of it in the same way. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** A camera that does not move calls no listener; moves before the next rest share one. */
    private void change(CameraPosition next) {
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        if (next.target.latitude == camera.target.latitude && next.target.longitude == camera.target.longitude
                && zoom == camera.zoom) {
            return;
        }
        camera = CameraPosition.fromLatLngZoom(next.target, zoom);
        if (restPending) {
            return;
        }
        restPending = true;
        handler.post(() -> {
            restPending = false;
            if (moveListener != null) {
                moveListener.onCameraMove();
            }
            if (idleListener != null) {
                idleListener.onCameraIdle();
            }
        });
    }
}
