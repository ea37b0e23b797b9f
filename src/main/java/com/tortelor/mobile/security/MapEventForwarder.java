package com.tortelor.mobile.security;

/**
 * Forwards a binder marker event to the listener as a MapMarker.
 */
final class MapEventForwarder extends MarkerEventListenerStub {
    private MapController.MarkerClickListener listener;

    MapEventForwarder(MapController map, MapController.MarkerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onMarkerClick(MarkerDelegate marker) {
        // The marker is wrapped fresh on each call before it reaches the listener.
        this.listener.onMarkerClick(new MapMarker(marker));
    }
}
