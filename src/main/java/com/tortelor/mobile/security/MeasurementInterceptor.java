/*
 * Binder interface for an interceptor that receives a measurement event's origin, name, parameters
 * and timestamp.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface MeasurementInterceptor extends IInterface {
    void intercept(String origin, String name, Bundle params, long timestamp) throws RemoteException;
}
