/*
 * Serves the same four operations that MeasurementProxy declares by calling straight into a
 * wrapped AppMeasurement instance, turning the binder-facing listener and interceptor into the
 * library's callback types through adapter objects.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

import java.util.Map;

final class AppMeasurementBridge extends MeasurementBridgeBase {

    private AppMeasurement measurement;

    AppMeasurementBridge(AppMeasurement measurement) {
        this.measurement = measurement;
    }

    @Override
    public final Map<String, Object> getUserProperties() {
        return this.measurement.getUserProperties(true);
    }

    @Override
    public final void registerEventListener(MeasurementEventListener listener) {
        // Each call wraps the listener in a new EventListenerAdapter, which rethrows any
        // RemoteException as an IllegalStateException.
        this.measurement.registerOnMeasurementEventListener(new EventListenerAdapter(this, listener));
    }

    @Override
    public final void setEventInterceptor(MeasurementInterceptor interceptor) {
        this.measurement.setEventInterceptor(new EventInterceptorAdapter(this, interceptor));
    }

    @Override
    public final void logEventInternal(String origin, String name, Bundle params, long timestamp) {
        this.measurement.logEventInternalNoInterceptor(origin, name, params, timestamp);
    }
}
