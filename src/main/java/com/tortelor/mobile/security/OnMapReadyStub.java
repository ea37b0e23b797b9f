package com.tortelor.mobile.security;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the map-ready callback binder: code 1 hands over the map whose binder follows.
 */
public abstract class OnMapReadyStub extends InterfaceBinder {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IOnMapReadyCallback";

    public OnMapReadyStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void onMapReady(MapDelegate map);

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (handleTransaction(code, data, reply, flags)) {
            return true;
        }
        if (code == 1) {
            IBinder map = data.readStrongBinder();
            // The map lives in this process, so its binder is the map itself.
            onMapReady(map == null ? null : (MapDelegate) map.queryLocalInterface(MapDelegate.DESCRIPTOR));
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
