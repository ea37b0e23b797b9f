package com.tortelor.mobile.security;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Base of the binder stubs: a Binder that is its own interface.
 */
public abstract class InterfaceBinder extends Binder implements IInterface {
    @Override
    public IBinder asBinder() {
        return this;
    }

    /**
     * Answers the system transactions (interface queries, dumps, pings) and checks the interface
     * token of every call; true when the call was handled here.
     */
    protected boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code > LAST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // Throws SecurityException when the caller wrote another interface's token.
        data.enforceInterface(getInterfaceDescriptor());
        return false;
    }
}
