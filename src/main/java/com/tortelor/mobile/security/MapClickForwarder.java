/*
 * Receives map clicks as a MapClickListenerStub and passes each clicked LatLng unchanged to the
 * wrapped MapController.ClickListener.
 */
package com.tortelor.mobile.security;

import com.google.android.gms.maps.model.LatLng;

final class MapClickForwarder extends MapClickListenerStub {
    private MapController.ClickListener listener;

    MapClickForwarder(MapController map, MapController.ClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onMapClick(LatLng latLng) {
        this.listener.onMapClick(latLng);
    }
}
