package com.tortelor.mobile.security;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the marker listener binder: code 1 delivers an event of the marker whose binder
 * follows.
 */
public abstract class MarkerEventListenerStub extends InterfaceBinder {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.internal.IOnMarkerClickListener";

    public MarkerEventListenerStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract void onMarkerClick(MarkerDelegate marker);

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (handleTransaction(code, data, reply, flags)) {
            return true;
        }
        if (code == 1) {
            IBinder marker = data.readStrongBinder();
            // The marker lives in this process, so its binder is the marker itself.
            onMarkerClick(marker == null ? null : (MarkerDelegate) marker.queryLocalInterface(MarkerDelegate.DESCRIPTOR));
            reply.writeNoException();
            return true;
        }
        return false;
    }
}
