package com.tortelor.mobile.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.maps.model.LatLng;

/**
 * The place picker of Google Play services: IntentBuilder makes the intent that opens it, and
 * getPlace reads the place it returns.
 */
public final class PlaceChooser {
    static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";
    /** The result extra holding the picked place's LatLng. */
    static final String EXTRA_PLACE = "selected_place";

    private final LatLng latLng;

    private PlaceChooser(LatLng latLng) {
        this.latLng = latLng;
    }

    /**
     * The picked place of a result intent, or null when the result holds none.
     */
    public static PlaceChooser getPlace(Context context, Intent intent) {
        LatLng latLng = intent.getParcelableExtra(EXTRA_PLACE);
        return latLng == null ? null : new PlaceChooser(latLng);
    }

    public LatLng getLatLng() {
        return this.latLng;
    }

    public static final class IntentBuilder {
        /**
         * The picker runs in Google Play services; start it for a result.
         */
        public Intent build(Activity activity) {
            return new Intent(ACTION_PICK_PLACE).setPackage(AvailabilityChecker.PACKAGE_NAME);
        }
    }
}
