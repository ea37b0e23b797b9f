/*
 * Task that runs the accessor's initialization check first, then hands the captured item to
 * saveItem, so a failed check prevents saving.
 */
package com.tortelor.mobile.security;

final class ServiceRunnable implements Runnable {
    private ServiceHolder owner;
    private StoredItem item;

    ServiceRunnable(ServiceHolder owner, StoredItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.accessor.checkInitialized();
        this.owner.accessor.saveItem(this.item);
    }
}
