package com.tortelor.mobile.security;

import android.content.Context;

/**
 * Texts shown in place of the map while Google Play services is not available.
 */
final class ErrorStrings {
    static String getErrorMessage(Context context, int status) {
        switch (status) {
            case AvailabilityChecker.SERVICE_MISSING:
                return context.getString(R.string.play_services_missing);
            case AvailabilityChecker.SERVICE_DISABLED:
                return context.getString(R.string.play_services_disabled);
            default:
                return context.getString(R.string.play_services_unknown_issue);
        }
    }

    /**
     * The label of the resolution button; null where there is no resolution.
     */
    static String getErrorButtonText(Context context, int status) {
        switch (status) {
            case AvailabilityChecker.SERVICE_MISSING:
                return context.getString(R.string.play_services_install);
            case AvailabilityChecker.SERVICE_DISABLED:
                return context.getString(R.string.play_services_enable);
            default:
                return null;
        }
    }
}
