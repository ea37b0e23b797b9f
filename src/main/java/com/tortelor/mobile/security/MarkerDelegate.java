package com.tortelor.mobile.security;

import android.os.IInterface;

import com.google.android.gms.maps.model.LatLng;

/**
 * The renderer's marker; MapMarker is the app's handle on it.
 */
public interface MarkerDelegate extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.maps.model.internal.IMarkerDelegate";

    LatLng getPosition();

    void remove();

    void showInfoWindow();
}
