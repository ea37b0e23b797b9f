package com.tortelor.mobile.security;

/**
 * A named record that items are filed under.
 */
final class Record {
    final String name;

    private Record(Builder builder) {
        this.name = builder.name;
    }

    static final class Builder {
        private String name;

        Builder setName(String name) {
            this.name = name;
            return this;
        }

        Record build() {
            return new Record(this);
        }
    }
}
