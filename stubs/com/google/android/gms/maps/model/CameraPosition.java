/*
 * Stand-in for CameraPosition of Google's map library (com.google.android.gms:play-services-maps). That library is
 * on Maven Central, but its map is drawn by Google Play services, which can't run here, so the map classes the app
 * uses are small stand-ins. Only the members the app calls: where the camera looks, zoom, tilt, bearing.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class CameraPosition implements Parcelable {
    public static final Creator<CameraPosition> CREATOR = new Creator<CameraPosition>() {
        @Override
        public CameraPosition createFromParcel(Parcel parcel) {
            return new CameraPosition(LatLng.CREATOR.createFromParcel(parcel), parcel.readFloat(), parcel.readFloat(), parcel.readFloat());
        }

        @Override
        public CameraPosition[] newArray(int size) {
            return new CameraPosition[size];
        }
    };

    public final LatLng target;
    public final float zoom;
    public final float tilt;
    public final float bearing;

    public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        target.writeToParcel(parcel, flags);
        parcel.writeFloat(zoom);
        parcel.writeFloat(tilt);
        parcel.writeFloat(bearing);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
