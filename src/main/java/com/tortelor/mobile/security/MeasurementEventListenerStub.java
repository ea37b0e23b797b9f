/*
 * Receiving-side stub that turns transaction 1 into a call to the abstract onEvent, which a
 * subclass implements.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MeasurementEventListenerStub extends InterfaceBinder implements MeasurementEventListener {
    public MeasurementEventListenerStub() {
        attachInterface(this, "com.google.android.gms.tagmanager.IMeasurementEventListener");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (handleTransaction(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                // Java evaluates arguments left to right, so the reads run as origin, name,
                // bundle, timestamp, the order MeasurementEventListenerClient writes them.
                onEvent(data.readString(), data.readString(), ParcelWriter.readParcelable(data, Bundle.CREATOR), data.readLong());
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
