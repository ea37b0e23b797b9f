/*
 * Stand-in for LatLngBounds of Google's map library (com.google.android.gms:play-services-maps). That library is
 * on Maven Central, but its map is drawn by Google Play services, which can't run here, so the map classes the app
 * uses are small stand-ins. Only the members the app calls: the south-west and north-east corners.
 */
package com.google.android.gms.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class LatLngBounds implements Parcelable {
    public static final Creator<LatLngBounds> CREATOR = new Creator<LatLngBounds>() {
        @Override
        public LatLngBounds createFromParcel(Parcel parcel) {
            return new LatLngBounds(LatLng.CREATOR.createFromParcel(parcel), LatLng.CREATOR.createFromParcel(parcel));
        }

        @Override
        public LatLngBounds[] newArray(int size) {
            return new LatLngBounds[size];
        }
    };

    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        southwest.writeToParcel(parcel, flags);
        northeast.writeToParcel(parcel, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
