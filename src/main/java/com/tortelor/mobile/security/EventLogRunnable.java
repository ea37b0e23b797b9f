/*
 * Task that hands one event to the helper service's logEvent with the stored origin; when no name
 * is set it logs the origin with a null event instead of building one.
 */
package com.tortelor.mobile.security;

import com.google.android.gms.measurement.AppMeasurement;

final class EventLogRunnable implements Runnable {
    private ServiceHolder owner;
    private String name;
    private String origin;
    private String value;
    private long timestamp;

    EventLogRunnable(ServiceHolder owner, String name, String origin, String value, long timestamp) {
        this.owner = owner;
        this.name = name;
        this.origin = origin;
        this.value = value;
        this.timestamp = timestamp;
    }

    @Override
    public final void run() {
        // A null name means no event object is built, so the stored value and timestamp are
        // ignored on this path.
        if (this.name == null) {
            this.owner.accessor.getHelper().logEvent(this.origin, null);
            return;
        }
        
        AppMeasurement.zzb event = new AppMeasurement.zzb();
        event.zziwk = this.value;
        event.zziwl = this.name;
        event.zziwm = this.timestamp;
        
        this.owner.accessor.getHelper().logEvent(this.origin, event);
    }
}
