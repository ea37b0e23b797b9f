package com.tortelor.mobile.security;

import com.google.android.gms.maps.model.LatLng;

/**
 * What a new marker looks like; its setters chain.
 */
public final class MarkerSpec {
    private LatLng position;
    private boolean draggable;

    public final MarkerSpec position(LatLng position) {
        this.position = position;
        return this;
    }

    public final MarkerSpec draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public final LatLng getPosition() {
        return this.position;
    }
}
