/*
 * Base class whose instances each hold one non-null AppComponents and forward every call to it:
 * the getters return the matching service from it, and flush and reset act on its cache service.
 */
package com.tortelor.mobile.security;

import android.content.Context;

/**
 * Provides transparent access to the services held by {@link AppComponents}.
 */
class ServiceAccessor {
    protected final AppComponents app;

    ServiceAccessor(AppComponents appComponents) {
        // Rejecting null here means none of the forwarding methods need their own null check on
        // app.
        Checks.checkNotNull(appComponents);
        this.app = appComponents;
    }

    /**
     * This instance method only calls the static AppComponents.initStatic, so it never touches
     * this object's app.
     */
    public void initStatic() { AppComponents.initStatic(); }
    public void flush() { app.getCache().flush(); }
    public void reset() { app.getCache().reset(); }

    /**
     * Each getter asks app again on every call and keeps no copy, so callers always see whatever
     * app returns at that moment.
     */
    public TrackerService getTracker() { return app.getTracker(); }
    public ConfigService getConfig() { return app.getConfig(); }
    public ServiceStore getStore() { return app.getStore(); }
    public SchedulerService getScheduler() { return app.getScheduler(); }
    public NetworkService getNetwork() { return app.getNetwork(); }
    public AuthService getAuth() { return app.getAuth(); }
    public EventService getEvents() { return app.getEvents(); }
    public ClockService getClock() { return app.getClock(); }
    public Context getContext() { return app.getContext(); }
    public LoggerService getLogger() { return app.getLogger(); }
    public AnalyticsService getAnalytics() { return app.getAnalytics(); }
    public CryptoService getCrypto() { return app.getCrypto(); }
    public IdentityService getIdentity() { return app.getIdentity(); }
    public QueryService getQueries() { return app.getQueries(); }
    public SettingsService getSettings() { return app.getSettings(); }
    public CacheService getCache() { return app.getCache(); }
    public StatsService getStats() { return app.getStats(); }
    public JobService getJobs() { return app.getJobs(); }
    public HelperService getHelper() { return app.getHelper(); }
}
