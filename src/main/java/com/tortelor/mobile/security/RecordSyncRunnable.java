/*
 * Task that runs the accessor's initialization check, then syncRecord with the captured record and
 * item, following the same pattern as the store task but calling the sync method.
 */
package com.tortelor.mobile.security;

final class RecordSyncRunnable implements Runnable {
    private ServiceHolder owner;
    private Record record;
    private StoredItem item;

    RecordSyncRunnable(ServiceHolder owner, Record record, StoredItem item) {
        this.owner = owner;
        this.record = record;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.accessor.checkInitialized();
        this.owner.accessor.syncRecord(this.record, this.item);
    }
}
