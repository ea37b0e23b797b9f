package com.tortelor.mobile.security;

/**
 * The event to log when the subscription screen was shown.
 */
public class SubscriptionScreenEvent extends AnalyticsEvent<SubscriptionScreenEvent> {

    @Override
    String getEventName() {
        return "subscriptionScreen";
    }
}
