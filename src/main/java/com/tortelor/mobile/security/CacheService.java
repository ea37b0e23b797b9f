package com.tortelor.mobile.security;

/**
 * The cache of the analytics components: the in-memory store.
 */
class CacheService {
    private final AppComponents app;

    CacheService(AppComponents app) {
        this.app = app;
    }

    /**
     * The store writes through, so nothing is left to flush.
     */
    void flush() {
    }

    /** Forgets everything the store holds. */
    void reset() {
        app.getStore().clear();
    }
}
