/*
 * Adapts a MeasurementInterceptor to AppMeasurement's EventInterceptor and passes each intercepted
 * event through unchanged.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.AppMeasurement;

final class EventInterceptorAdapter implements AppMeasurement.EventInterceptor {
    private MeasurementInterceptor interceptor;

    EventInterceptorAdapter(AppMeasurementBridge bridge, MeasurementInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public final void interceptEvent(String origin, String name, Bundle params, long timestamp) {
        try {
            this.interceptor.intercept(origin, name, params, timestamp);
        } catch (RemoteException e) {
            // The overridden library method cannot declare RemoteException, so a binder failure
            // reaches AppMeasurement as an unchecked IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
