/*
 * Task that runs the accessor's initialization check and then storeRecord with the captured record
 * and item; the check comes first, so nothing is stored when it fails.
 */
package com.tortelor.mobile.security;

final class RecordItemRunnable implements Runnable {
    private ServiceHolder owner;
    private Record record;
    private StoredItem item;

    RecordItemRunnable(ServiceHolder owner, Record record, StoredItem item) {
        this.owner = owner;
        this.record = record;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.accessor.checkInitialized();
        this.owner.accessor.storeRecord(this.record, this.item);
    }
}
