package com.tortelor.mobile.security;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * Hands a map-ready binder callback to the delegate as a MapController.
 */
public final class MapReadyCallbackAdapter extends OnMapReadyStub {
    private MapReadyCallback delegate;

    public MapReadyCallbackAdapter(SupportMapFragment.a owner, MapReadyCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onMapReady(MapDelegate map) {
        // A new wrapper is built on every callback; no instance is cached.
        this.delegate.onMapReady(new MapController(map));
    }
}
