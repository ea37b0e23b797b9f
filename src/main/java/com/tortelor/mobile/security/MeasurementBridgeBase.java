package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Server side of the measurement proxy: code 1 returns the user properties, 2 registers an event
 * listener, 3 sets the interceptor, 4 logs an event.
 */
public abstract class MeasurementBridgeBase extends InterfaceBinder implements MeasurementProxy {
    public MeasurementBridgeBase() {
        attachInterface(this, "com.google.android.gms.tagmanager.IMeasurementProxy");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (handleTransaction(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                Map properties = getUserProperties();
                reply.writeNoException();
                reply.writeMap(properties);
                return true;
            case 2:
                registerEventListener(asListener(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 3:
                setEventInterceptor(asInterceptor(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case 4:
                // Reads origin, name, params and timestamp, the order the listener stubs use.
                logEventInternal(data.readString(), data.readString(), ParcelWriter.readParcelable(data, Bundle.CREATOR), data.readLong());
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }

    /**
     * The local listener when the binder lives in this process, else a client that forwards to it.
     */
    private static MeasurementEventListener asListener(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.tagmanager.IMeasurementEventListener");
        if (local instanceof MeasurementEventListener) {
            return (MeasurementEventListener) local;
        }
        return new MeasurementEventListenerClient(binder);
    }

    private static MeasurementInterceptor asInterceptor(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface("com.google.android.gms.tagmanager.IMeasurementInterceptor");
        if (local instanceof MeasurementInterceptor) {
            return (MeasurementInterceptor) local;
        }
        return new MeasurementInterceptorClient(binder);
    }
}
