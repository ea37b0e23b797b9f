package com.tortelor.mobile.security;

/**
 * Holds the one AvailabilityChecker that the app asks about Google Play services.
 */
final class PlayServicesChecker {
    private static final AvailabilityChecker availabilityChecker = new AvailabilityChecker();

    static AvailabilityChecker getAvailabilityChecker() {
        return availabilityChecker;
    }
}
