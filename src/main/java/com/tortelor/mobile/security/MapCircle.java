package com.tortelor.mobile.security;

/**
 * A circle shown on a map (MapController.addCircle).
 */
public final class MapCircle {
    private final MapDelegate.Circle circle;

    MapCircle(MapDelegate.Circle circle) {
        this.circle = circle;
    }

    public final void remove() {
        this.circle.remove();
    }
}
