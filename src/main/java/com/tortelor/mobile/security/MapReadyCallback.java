package com.tortelor.mobile.security;

/**
 * Told once the map of a map fragment can be used (SupportMapFragment.getMapAsync).
 */
public interface MapReadyCallback {
    void onMapReady(MapController map);
}
