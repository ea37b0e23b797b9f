package com.tortelor.mobile.security;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

/**
 * Tells whether Google Play services is installed and enabled on the device, and which intent
 * resolves it when it is not.
 */
class AvailabilityChecker {
    static final String PACKAGE_NAME = "com.google.android.gms";
    static final int SUCCESS = 0;
    static final int SERVICE_MISSING = 1;
    static final int SERVICE_DISABLED = 3;

    int getAvailabilityStatus(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(PACKAGE_NAME, 0).enabled ? SUCCESS : SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return SERVICE_MISSING;
        }
    }

    /**
     * A missing package is installed from the store, a disabled one is enabled in its settings
     * page; any other status has no resolution and gives null.
     */
    static Intent getErrorResolutionIntent(Context context, int status, String trackingId) {
        switch (status) {
            case SERVICE_MISSING:
                return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME));
            case SERVICE_DISABLED:
                return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", PACKAGE_NAME, null));
            default:
                return null;
        }
    }
}
