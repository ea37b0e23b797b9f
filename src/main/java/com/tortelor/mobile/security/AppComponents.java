package com.tortelor.mobile.security;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the services of the analytics components, one instance of each, made on first use, and the
 * components registered with it.
 */
final class AppComponents {
    private final Context context;
    final List<InitializableComponent> components = new ArrayList<>();
    /** How many registered components have finished their initialization. */
    int initializedCount;

    private TrackerService tracker;
    private ConfigService config;
    private ServiceStore store;
    private SchedulerService scheduler;
    private NetworkService network;
    private AuthService auth;
    private EventService events;
    private ClockService clock;
    private LoggerService logger;
    private AnalyticsService analytics;
    private CryptoService crypto;
    private IdentityService identity;
    private QueryService queries;
    private SettingsService settings;
    private CacheService cache;
    private StatsService stats;
    private JobService jobs;
    private HelperService helper;

    AppComponents(Context context) {
        this.context = Checks.checkNotNull(context).getApplicationContext();
    }

    /**
     * The holder keeps no static state, so there is nothing to set up.
     */
    static void initStatic() {
    }

    synchronized void register(InitializableComponent component) {
        components.add(component);
    }

    synchronized void finishInit() {
        initializedCount++;
    }

    Context getContext() { return context; }

    synchronized TrackerService getTracker() { if (tracker == null) tracker = new TrackerService(); return tracker; }
    synchronized ConfigService getConfig() { if (config == null) config = new ConfigService(); return config; }
    synchronized ServiceStore getStore() { if (store == null) store = new ServiceStore(this); return store; }
    synchronized SchedulerService getScheduler() { if (scheduler == null) scheduler = new SchedulerService(); return scheduler; }
    synchronized NetworkService getNetwork() { if (network == null) network = new NetworkService(); return network; }
    synchronized AuthService getAuth() { if (auth == null) auth = new AuthService(); return auth; }
    synchronized EventService getEvents() { if (events == null) events = new EventService(); return events; }
    synchronized ClockService getClock() { if (clock == null) clock = new ClockService(); return clock; }
    synchronized LoggerService getLogger() { if (logger == null) logger = new LoggerService(); return logger; }
    synchronized AnalyticsService getAnalytics() { if (analytics == null) analytics = new AnalyticsService(); return analytics; }
    synchronized CryptoService getCrypto() { if (crypto == null) crypto = new CryptoService(); return crypto; }
    synchronized IdentityService getIdentity() { if (identity == null) identity = new IdentityService(); return identity; }
    synchronized QueryService getQueries() { if (queries == null) queries = new QueryService(this); return queries; }
    synchronized SettingsService getSettings() { if (settings == null) settings = new SettingsService(); return settings; }
    synchronized CacheService getCache() { if (cache == null) cache = new CacheService(this); return cache; }
    synchronized StatsService getStats() { if (stats == null) stats = new StatsService(); return stats; }
    synchronized JobService getJobs() { if (jobs == null) jobs = new JobService(); return jobs; }
    synchronized HelperService getHelper() { if (helper == null) helper = new HelperService(this); return helper; }
}
