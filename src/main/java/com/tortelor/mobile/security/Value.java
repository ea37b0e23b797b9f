package com.tortelor.mobile.security;

/** A value of the script runtime; the kinds below hold their own Java type, a plain Value any other (a string). */
public class Value<T> {
    private final T value;

    public Value(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
