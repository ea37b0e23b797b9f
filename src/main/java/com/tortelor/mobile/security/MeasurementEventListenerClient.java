/*
 * Caller-side proxy for MeasurementEventListener. It writes each event into a parcel and sends it
 * as transaction 1, the code MeasurementEventListenerStub handles.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class MeasurementEventListenerClient extends RemoteProxy implements MeasurementEventListener {
    MeasurementEventListenerClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.tagmanager.IMeasurementEventListener");
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp) throws RemoteException {
        Parcel data = obtainData();
        data.writeString(origin);
        data.writeString(name);
        // The write order is origin, name, bundle, timestamp, which matches the stub's reads; the
        // bundle goes through ParcelWriter.writeParcelable.
        ParcelWriter.writeParcelable(data, params);
        data.writeLong(timestamp);
        transactAndRecycle(1, data);
    }
}
