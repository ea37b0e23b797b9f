package com.tortelor.mobile.security;

import android.view.View;

import com.google.android.gms.maps.model.LatLng;

/**
 * The app's handle on one map. It passes listeners, camera moves and overlays on to the
 * renderer's MapDelegate.
 */
public final class MapController {
    private final MapDelegate map;

    public MapController(MapDelegate map) {
        this.map = map;
    }

    /**
     * The renderer gets the listener as a binder stub; null clears it.
     */
    public final void setOnMapClickListener(ClickListener listener) {
        this.map.setOnMapClickListener(listener == null ? null : new MapClickForwarder(this, listener));
    }

    public final void setOnMarkerClickListener(MarkerClickListener listener) {
        this.map.setOnMarkerClickListener(listener == null ? null : new MapEventForwarder(this, listener));
    }

    public final void setInfoAdapter(final InfoAdapter adapter) {
        this.map.setInfoWindowAdapter(adapter == null ? null : new MapDelegate.InfoWindowSource() {
            @Override
            public View getInfoWindow(MarkerDelegate marker) {
                return adapter.getInfoWindow(new MapMarker(marker));
            }

            @Override
            public View getInfoContents(MarkerDelegate marker) {
                return adapter.getInfoContents(new MapMarker(marker));
            }
        });
    }

    public final void setMyLocationEnabled(boolean enabled) {
        this.map.setMyLocationEnabled(enabled);
    }

    public final void moveCamera(CameraUpdates update) {
        this.map.moveCamera(update.getRemoteObject());
    }

    public final MapMarker addMarker(MarkerSpec spec) {
        return new MapMarker(this.map.addMarker(spec));
    }

    public final MapCircle addCircle(CircleSpec spec) {
        return new MapCircle(this.map.addCircle(spec));
    }

    public interface ClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface MarkerClickListener {
        void onMarkerClick(MapMarker marker);
    }

    /**
     * getInfoWindow gives the whole window; when it returns null, getInfoContents gives the
     * contents of the default window.
     */
    public interface InfoAdapter {
        View getInfoWindow(MapMarker marker);

        View getInfoContents(MapMarker marker);
    }

    public interface TileProviderDelegate {
        Object getTile(MapMarker tile);

        Object getTileAsync(MapMarker tile);
    }
}
