package com.tortelor.mobile.security;

import android.os.IInterface;
import android.view.View;

/**
 * The renderer's side of one map, handed to OnMapReadyStub once the map is ready. MapController
 * drives it.
 */
public interface MapDelegate extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.maps.internal.IGoogleMapDelegate";

    void setOnMapClickListener(MapClickListenerStub listener);

    void setOnMarkerClickListener(MarkerEventListenerStub listener);

    void setInfoWindowAdapter(InfoWindowSource adapter);

    void setMyLocationEnabled(boolean enabled);

    /**
     * @param update wraps the CameraPosition to move to (CameraUpdates)
     */
    void moveCamera(ObjectWrapper update);

    MarkerDelegate addMarker(MarkerSpec spec);

    Circle addCircle(CircleSpec spec);

    interface InfoWindowSource {
        View getInfoWindow(MarkerDelegate marker);

        View getInfoContents(MarkerDelegate marker);
    }

    interface Circle {
        void remove();
    }
}
