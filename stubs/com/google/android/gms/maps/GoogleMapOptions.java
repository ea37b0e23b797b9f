/*
 * Stand-in for GoogleMapOptions of Google's map library (com.google.android.gms:play-services-maps). That library
 * is on Maven Central, but its map is drawn by Google Play services, which can't run here, so the map classes the
 * app uses are small stand-ins. Only the members the app calls: the options that the app's
 * GoogleMapOptionsCreator reads from a parcel. A flag is a byte: 1 true, 0 false, -1 unset (null).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class GoogleMapOptions {
    private final Boolean scrollGesturesEnabled;
    private final Boolean zoomControlsEnabled;
    private final int mapType;
    private final CameraPosition camera;
    private final Boolean compassEnabled;
    private final Boolean zoomGesturesEnabled;
    private final Boolean scrollGesturesEnabled2;
    private final Boolean tiltGesturesEnabled;
    private final Boolean rotateGesturesEnabled;
    private final Boolean liteMode;
    private final Boolean mapToolbarEnabled;
    private final Boolean myLocationButtonEnabled;
    private final Boolean indoorLevelPickerEnabled;
    private final Float minZoom;
    private final Float maxZoom;
    private final LatLngBounds latLngBounds;

    public GoogleMapOptions(byte scrollGesturesEnabled, byte zoomControlsEnabled, int mapType, CameraPosition camera,
            byte compassEnabled, byte zoomGesturesEnabled, byte scrollGesturesEnabled2, byte tiltGesturesEnabled,
            byte rotateGesturesEnabled, byte liteMode, byte mapToolbarEnabled, byte myLocationButtonEnabled,
            byte indoorLevelPickerEnabled, Float minZoom, Float maxZoom, LatLngBounds latLngBounds) {
        this.scrollGesturesEnabled = flag(scrollGesturesEnabled);
        this.zoomControlsEnabled = flag(zoomControlsEnabled);
        this.mapType = mapType;
        this.camera = camera;
        this.compassEnabled = flag(compassEnabled);
        this.zoomGesturesEnabled = flag(zoomGesturesEnabled);
        this.scrollGesturesEnabled2 = flag(scrollGesturesEnabled2);
        this.tiltGesturesEnabled = flag(tiltGesturesEnabled);
        this.rotateGesturesEnabled = flag(rotateGesturesEnabled);
        this.liteMode = flag(liteMode);
        this.mapToolbarEnabled = flag(mapToolbarEnabled);
        this.myLocationButtonEnabled = flag(myLocationButtonEnabled);
        this.indoorLevelPickerEnabled = flag(indoorLevelPickerEnabled);
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
        this.latLngBounds = latLngBounds;
    }

    private static Boolean flag(byte value) {
        return value == 1 ? Boolean.TRUE : value == 0 ? Boolean.FALSE : null;
    }

    public int getMapType() {
        return mapType;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    public Boolean getZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public Boolean getCompassEnabled() {
        return compassEnabled;
    }

    public Float getMinZoomPreference() {
        return minZoom;
    }

    public LatLngBounds getLatLngBoundsForCameraTarget() {
        return latLngBounds;
    }
}
