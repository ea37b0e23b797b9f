package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the billing interface for the store's service in another process.
 */
final class BillingServiceProxy extends RemoteProxy implements BillingService {
    BillingServiceProxy(IBinder iBinder) {
        super(iBinder, DESCRIPTOR);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String product, String type, String payload)
            throws RemoteException {
        Parcel data = obtainData();
        data.writeInt(apiVersion);
        data.writeString(packageName);
        data.writeString(product);
        data.writeString(type);
        data.writeString(payload);
        Parcel reply = transactAndReadException(3, data);
        Bundle bundle = ParcelWriter.readParcelable(reply, Bundle.CREATOR);
        reply.recycle();
        return bundle;
    }
}
