package com.tortelor.mobile.security;

import android.os.Bundle;

import com.google.android.gms.measurement.AppMeasurement;

/**
 * Passes the analytics components' events on to app measurement.
 */
class HelperService {
    private final AppComponents app;

    HelperService(AppComponents app) {
        this.app = app;
    }

    /**
     * Logs the event for the origin with its value as the "value" parameter; a null event has
     * nothing to log.
     */
    void logEvent(String origin, AppMeasurement.zzb event) {
        if (event == null) return;
        Bundle params = new Bundle();
        params.putString("value", event.zziwk);
        AppMeasurement.getInstance(app.getContext()).logEventInternal(origin, event.zziwl, params, event.zziwm);
    }
}
