package com.tortelor.mobile.security;

/**
 * The event to log when a subscription was bought.
 */
public class PurchaseEvent extends AnalyticsEvent<PurchaseEvent> {

    @Override
    String getEventName() {
        return "purchase";
    }
}
