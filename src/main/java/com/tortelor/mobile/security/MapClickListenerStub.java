package com.tortelor.mobile.security;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.maps.model.LatLng;

/**
 * Server side of the map-click listener binder: code 1 delivers a click at a LatLng.
 */
public abstract class MapClickListenerStub extends InterfaceBinder {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IOnMapClickListener";

    public MapClickListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void onMapClick(LatLng latLng);

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (handleTransaction(code, data, reply, flags)) {
            return true;
        }
        if (code == 1) {
            onMapClick(ParcelWriter.readParcelable(data, LatLng.CREATOR));
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
