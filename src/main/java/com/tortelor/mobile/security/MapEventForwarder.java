package com.tortelor.mobile.security;

/**
 * Forwards a binder marker event to the listener as a MarkerEventWrapper.
 */
final class MapEventForwarder extends MarkerEventListenerStub {
    private MapWrapper.MarkerEventListener listener;

    MapEventForwarder(MapWrapper map, MapWrapper.MarkerEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onMarkerEvent(MarkerEvent event) {
        // The event is wrapped fresh on each call before it reaches the listener.
        this.listener.onMarkerEvent(new MarkerEventWrapper(event));
    }
}
