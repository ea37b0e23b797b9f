package com.tortelor.mobile.security;

import com.google.android.gms.maps.model.LatLng;

/**
 * What a new circle looks like: centre, radius in metres and colours (ARGB); its setters chain.
 */
public final class CircleSpec {
    private LatLng center;
    private double radius;
    private int strokeColor;
    private int fillColor;

    public final CircleSpec center(LatLng center) {
        this.center = center;
        return this;
    }

    public final CircleSpec radius(double radius) {
        this.radius = radius;
        return this;
    }

    public final CircleSpec strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public final CircleSpec fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public final LatLng getCenter() {
        return this.center;
    }

    public final double getRadius() {
        return this.radius;
    }
}
