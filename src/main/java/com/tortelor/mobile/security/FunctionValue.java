package com.tortelor.mobile.security;

/** A function as a value: it is invoked by whoever calls it, never when it is resolved. */
public class FunctionValue extends Value<Invocable> {
    public FunctionValue(Invocable value) {
        super(value);
    }
}
