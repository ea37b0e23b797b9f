/*
 * Adapts a MeasurementEventListener to AppMeasurement's OnEventListener and passes each event
 * through unchanged.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.measurement.AppMeasurement;

final class EventListenerAdapter implements AppMeasurement.OnEventListener {
    private MeasurementEventListener listener;

    EventListenerAdapter(AppMeasurementBridge bridge, MeasurementEventListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestamp) {
        try {
            this.listener.onEvent(origin, name, params, timestamp);
        } catch (RemoteException e) {
            // onEvent cannot declare the checked RemoteException, so a binder failure is rethrown
            // unchecked, wrapped in an IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
