package com.tortelor.mobile.security;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * A camera move for MapController.moveCamera; the renderer unwraps the CameraPosition it holds.
 */
public final class CameraUpdates {
    private final ObjectWrapper remoteObject;

    private CameraUpdates(ObjectWrapper remoteObject) {
        this.remoteObject = remoteObject;
    }

    /**
     * Centres the camera on latLng at the given zoom, with no tilt or bearing.
     */
    public static CameraUpdates newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdates(WrappedObject.wrap(new CameraPosition(latLng, zoom, 0.0F, 0.0F)));
    }

    final ObjectWrapper getRemoteObject() {
        return this.remoteObject;
    }
}
