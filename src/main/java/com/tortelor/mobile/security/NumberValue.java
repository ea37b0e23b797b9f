package com.tortelor.mobile.security;

/** A number of the script runtime. */
public class NumberValue extends Value<Double> {
    public NumberValue(Double value) {
        super(value);
    }
}
