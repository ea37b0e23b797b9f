package com.tortelor.mobile.security;

/**
 * A target that items and values are bound to; a value bound to it is kept under its own key.
 */
final class TargetRecord {
    final String key;

    TargetRecord(String key) {
        this.key = key;
    }
}
