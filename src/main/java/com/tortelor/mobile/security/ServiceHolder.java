package com.tortelor.mobile.security;

/**
 * Holds the accessor through which the deferred runnables and callables reach the store and the
 * services.
 */
final class ServiceHolder {
    final ServiceStore accessor;

    ServiceHolder(ServiceStore accessor) {
        this.accessor = accessor;
    }
}
