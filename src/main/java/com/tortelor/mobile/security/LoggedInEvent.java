package com.tortelor.mobile.security;

/**
 * The event to log when the user signed in.
 */
public class LoggedInEvent extends AnalyticsEvent<LoggedInEvent> {

    @Override
    String getEventName() {
        return "loggedIn";
    }
}
