package com.tortelor.mobile.security;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the binder clients: holds the remote binder and its interface descriptor.
 */
public class RemoteProxy implements IInterface {
    private final IBinder remote;
    private final String descriptor;

    protected RemoteProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * A new data parcel that already holds the interface token.
     */
    protected Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /**
     * Sends the call, throws the remote exception if the reply carries one; both parcels are
     * recycled.
     */
    protected void transactAndRecycle(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /**
     * Sends the call and returns the reply positioned after its exception marker; the caller
     * recycles it.
     */
    protected Parcel transactForReply(int code, Parcel data) throws RemoteException {
        return transactAndReadException(code, data);
    }

    /**
     * Sends the call and throws the remote exception if the reply carries one, recycling the
     * reply then; on success the caller reads and recycles the reply.
     */
    protected Parcel transactAndReadException(int code, Parcel data) throws RemoteException {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }

    /**
     * Sends the call without waiting for a reply.
     */
    protected void transactOneway(int code, Parcel data) throws RemoteException {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } finally {
            data.recycle();
        }
    }
}
