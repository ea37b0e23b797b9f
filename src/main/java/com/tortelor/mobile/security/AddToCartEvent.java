package com.tortelor.mobile.security;

import java.math.BigDecimal;

/**
 * The event to log when an item was added to the cart.
 */
public class AddToCartEvent extends AnalyticsEvent<AddToCartEvent> {

    @Override
    String getEventName() {
        return "addToCart";
    }

    /**
     * One unit is 1,000,000 micros, so 2.5 units is 2,500,000 micros.
     */
    static final BigDecimal MICROS_PER_UNIT = BigDecimal.valueOf(1000000);
}
