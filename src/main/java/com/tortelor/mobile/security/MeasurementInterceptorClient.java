/*
 * Caller-side proxy for MeasurementInterceptor. It parcels each event and sends it as transaction
 * 2, the code MeasurementInterceptorStub accepts.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class MeasurementInterceptorClient extends RemoteProxy implements MeasurementInterceptor {
    MeasurementInterceptorClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.tagmanager.IMeasurementInterceptor");
    }

    @Override
    public final void intercept(String origin, String name, Bundle params, long timestamp) throws RemoteException {
        Parcel data = obtainData();
        data.writeString(origin);
        data.writeString(name);
        ParcelWriter.writeParcelable(data, params);
        data.writeLong(timestamp);
        // The stub's switch expects code 2, not 1; the fields are written in the same order the
        // stub reads them.
        transactAndRecycle(2, data);
    }
}
