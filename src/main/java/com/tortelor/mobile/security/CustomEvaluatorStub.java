/*
 * Receiving-side binder stub that decodes incoming transactions and calls the abstract fireEvent
 * or evaluate, which a subclass such as CustomEvaluatorBridge implements.
 */
package com.tortelor.mobile.security;

import android.os.Parcel;
import android.os.RemoteException;

public abstract class CustomEvaluatorStub extends InterfaceBinder implements CustomEvaluatorProxy {
    public CustomEvaluatorStub() {
        attachInterface(this, "com.google.android.gms.tagmanager.ICustomEvaluatorProxy");
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String result;
        // When the base handleTransaction returns true, the call counts as handled and none of the
        // codes below run.
        if (handleTransaction(code, data, reply, flags)) {
            return true;
        }
        switch (code) {
            case 1:
                fireEvent(data.readString(), ParcelWriter.readMap(data));
                reply.writeNoException();
                return true;
            case 2:
                result = evaluate(data.readString(), ParcelWriter.readMap(data));
                reply.writeNoException();
                reply.writeString(result);
                return true;
            // Unknown codes return false, so the transaction is reported as not handled.
            default:
                return false;
        }
    }
}
