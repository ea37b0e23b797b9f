/*
 * Binder interface for the operations AppMeasurementBridge also provides: reading user properties,
 * registering an event listener, setting an interceptor and logging an event.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface MeasurementProxy extends IInterface {
    Map getUserProperties() throws RemoteException;

    void registerEventListener(MeasurementEventListener listener) throws RemoteException;

    void setEventInterceptor(MeasurementInterceptor interceptor) throws RemoteException;

    void logEventInternal(String origin, String name, Bundle params, long timestamp) throws RemoteException;
}
