package com.tortelor.mobile.security;

/** A boolean of the script runtime. */
public class BooleanValue extends Value<Boolean> {
    public BooleanValue(Boolean value) {
        super(value);
    }
}
