/*
 * Callable that, after the accessor's initialization check, looks up the stored item's key through
 * the query service and returns the result untyped, because it implements raw Callable.
 */
package com.tortelor.mobile.security;

import java.util.concurrent.Callable;

final class ItemQueryCallable implements Callable {
    private ServiceHolder owner;
    private StoredItem item;

    ItemQueryCallable(ServiceHolder owner, StoredItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final Object call() {
        this.owner.accessor.checkInitialized();
        return this.owner.accessor.getQueries().queryItem(this.item.key);
    }
}
