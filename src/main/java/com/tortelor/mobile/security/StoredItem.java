package com.tortelor.mobile.security;

/**
 * A value saved under its key.
 */
final class StoredItem {
    final String key;
    final String value;

    StoredItem(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
