package com.tortelor.mobile.security;

/** The shared values of the script runtime. */
public final class ValueConstants {
    /** The value of anything unset. */
    public static final Value<?> UNDEFINED = new Value<Void>(null);
    /** Abrupt completions: a callback giving one of these ends the evaluation early. */
    public static final Value<?> BREAK = new Value<Void>(null);
    public static final Value<?> CONTINUE = new Value<Void>(null);

    private ValueConstants() {
    }
}
