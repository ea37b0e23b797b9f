package com.tortelor.mobile.security.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.tortelor.mobile.security.PermissionsFragment;
import com.tortelor.mobile.security.SettingsStore;

/**
 * Keeps the device's last known location in the settings ("last_location_latitude" and
 * "last_location_longitude"), where the geofences read it.
 */
public final class LocationService extends Service implements LocationListener {

    /**
     * Starts the service, which asks every enabled location provider for updates.
     */
    public static void requestUpdates(Context context) {
        context.startService(new Intent(context, LocationService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Without the permission no provider can be asked; the next requestUpdates tries again.
        if (locationManager == null || !PermissionsFragment.isPermissionGranted(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.stopSelf();
            return START_NOT_STICKY;
        }
        locationManager.removeUpdates(this);
        for (String provider : locationManager.getProviders(true)) {
            Location lastKnown = locationManager.getLastKnownLocation(provider);
            if (lastKnown != null) {
                this.onLocationChanged(lastKnown);
            }
            // At most once a minute, and only after moving 10 m.
            locationManager.requestLocationUpdates(provider, 60 * 1000, 10, this);
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        SettingsStore settings = SettingsStore.getInstance(this);
        settings.putString("last_location_latitude", Double.toString(location.getLatitude()));
        settings.putString("last_location_longitude", Double.toString(location.getLongitude()));
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
