package com.tortelor.mobile.security;

/**
 * An event for the activity tracker, recorded under its name.
 */
public abstract class AnalyticsEvent<T extends AnalyticsEvent> {

    abstract String getEventName();
}
