package com.tortelor.mobile.security;

import com.google.android.gms.maps.model.LatLng;

/**
 * Passes a map click from the binder stub straight to the listener.
 */
final class MapClickForwarder extends MapClickListenerStub {
    private MapWrapper.MapClickListener listener;

    MapClickForwarder(MapWrapper map, MapWrapper.MapClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onMapClick(LatLng latLng) {
        // The LatLng is forwarded as is, without wrapping.
        this.listener.onMapClick(latLng);
    }
}
