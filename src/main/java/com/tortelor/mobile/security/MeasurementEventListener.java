/*
 * Binder interface that delivers one measurement event: its origin, name, parameter bundle and
 * timestamp.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface MeasurementEventListener extends IInterface {
    void onEvent(String origin, String name, Bundle params, long timestamp) throws RemoteException;
}
