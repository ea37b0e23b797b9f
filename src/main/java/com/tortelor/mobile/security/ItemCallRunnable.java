/*
 * Task that calls the accessor's checkInitialized before passing the stored item to deleteItem, so
 * a failed check stops the deletion.
 */
package com.tortelor.mobile.security;

final class ItemCallRunnable implements Runnable {
    private ServiceHolder owner;
    private StoredItem item;

    ItemCallRunnable(ServiceHolder owner, StoredItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.accessor.checkInitialized();
        this.owner.accessor.deleteItem(this.item);
    }
}
