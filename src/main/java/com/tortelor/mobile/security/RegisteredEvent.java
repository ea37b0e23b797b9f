package com.tortelor.mobile.security;

/**
 * The event to log when the device signed up.
 */
public class RegisteredEvent extends AnalyticsEvent<RegisteredEvent> {

    @Override
    String getEventName() {
        return "registered";
    }
}
