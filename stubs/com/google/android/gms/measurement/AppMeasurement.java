/*
 * Stand-in for Google Play services' app measurement (analytics), which can't be had here. It keeps
 * user properties, event listeners and one interceptor in memory and hands each logged event to
 * them; nothing leaves the device.
 */
package com.google.android.gms.measurement;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppMeasurement {
    private static AppMeasurement instance;

    private final Map<String, Object> userProperties = new HashMap<>();
    private final List<OnEventListener> listeners = new ArrayList<>();
    private EventInterceptor interceptor;

    /**
     * Told of every event that is logged.
     */
    public interface OnEventListener {
        void onEvent(String origin, String name, Bundle params, long timestamp);
    }

    /**
     * Takes the events logged through the interceptor path instead of the listeners; it logs them
     * on itself through logEventInternalNoInterceptor.
     */
    public interface EventInterceptor {
        void interceptEvent(String origin, String name, Bundle params, long timestamp);
    }

    /**
     * One event record: value, name and timestamp.
     */
    public static class zzb {
        public String zziwk;
        public String zziwl;
        public long zziwm;
    }

    public static synchronized AppMeasurement getInstance(Context context) {
        if (instance == null) {
            instance = new AppMeasurement();
        }
        return instance;
    }

    /**
     * Internal properties are the ones whose name starts with "_".
     */
    public synchronized Map<String, Object> getUserProperties(boolean includeInternal) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            if (includeInternal || !entry.getKey().startsWith("_")) {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public synchronized void setUserPropertyInternal(String origin, String name, Object value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public synchronized void registerOnMeasurementEventListener(OnEventListener listener) {
        listeners.add(listener);
    }

    public synchronized void setEventInterceptor(EventInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * Hands the event to the interceptor when one is set, else logs it.
     */
    public void logEventInternal(String origin, String name, Bundle params, long timestamp) {
        EventInterceptor current;
        synchronized (this) {
            current = interceptor;
        }
        if (current != null) {
            current.interceptEvent(origin, name, params, timestamp);
        } else {
            logEventInternalNoInterceptor(origin, name, params, timestamp);
        }
    }

    /**
     * Logs the event: every registered listener is told of it.
     */
    public void logEventInternalNoInterceptor(String origin, String name, Bundle params, long timestamp) {
        List<OnEventListener> current;
        synchronized (this) {
            current = new ArrayList<>(listeners);
        }
        for (OnEventListener listener : current) {
            listener.onEvent(origin, name, params, timestamp);
        }
    }
}
