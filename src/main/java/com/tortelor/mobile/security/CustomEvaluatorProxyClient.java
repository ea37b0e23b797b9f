/*
 * Caller-side binder proxy for CustomEvaluatorProxy. Each method writes its arguments into a
 * parcel and sends it under the transaction code that CustomEvaluatorStub.onTransact switches on.
 */
package com.tortelor.mobile.security;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public final class CustomEvaluatorProxyClient extends RemoteProxy implements CustomEvaluatorProxy {
    CustomEvaluatorProxyClient(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.tagmanager.ICustomEvaluatorProxy");
    }

    @Override
    public final void fireEvent(String action, Map tags) throws RemoteException {
        Parcel data = obtainData();
        data.writeString(action);
        // The action is written before the map, the order in which the stub reads them; changing
        // one side alone breaks decoding.
        data.writeMap(tags);
        transactAndRecycle(1, data);
    }

    @Override
    public final String evaluate(String action, Map tags) throws RemoteException {
        Parcel data = obtainData();
        data.writeString(action);
        data.writeMap(tags);
        Parcel reply = transactForReply(2, data);
        String result = reply.readString();
        reply.recycle();
        return result;
    }
}
