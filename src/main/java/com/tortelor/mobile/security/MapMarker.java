package com.tortelor.mobile.security;

import com.google.android.gms.maps.model.LatLng;

/**
 * A marker shown on a map (MapController.addMarker).
 */
public final class MapMarker {
    private final MarkerDelegate marker;

    public MapMarker(MarkerDelegate marker) {
        this.marker = marker;
    }

    public final LatLng getPosition() {
        return this.marker.getPosition();
    }

    public final void remove() {
        this.marker.remove();
    }

    public final void showInfoWindow() {
        this.marker.showInfoWindow();
    }
}
