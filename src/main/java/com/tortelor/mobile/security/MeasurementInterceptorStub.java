/*
 * Receiving-side stub that turns transaction 2 into a call to the abstract intercept. Any other
 * code not taken by handleTransaction returns false.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MeasurementInterceptorStub extends InterfaceBinder implements MeasurementInterceptor {
    public MeasurementInterceptorStub() {
        attachInterface(this, "com.google.android.gms.tagmanager.IMeasurementInterceptor");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (handleTransaction(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 2:
                // Arguments are read left to right as origin, name, bundle and timestamp, the
                // order in which MeasurementInterceptorClient writes them.
                intercept(data.readString(), data.readString(), ParcelWriter.readParcelable(data, Bundle.CREATOR), data.readLong());
                reply.writeNoException();
                return true;
            default:
                return false;
        }
    }
}
