/*
 * Task that runs the accessor's initialization check and then bindItem with the captured target
 * and item; because the check runs first, a failure prevents the binding.
 */
package com.tortelor.mobile.security;

final class TargetItemRunnable implements Runnable {
    private ServiceHolder owner;
    private TargetRecord target;
    private StoredItem item;

    TargetItemRunnable(ServiceHolder owner, TargetRecord target, StoredItem item) {
        this.owner = owner;
        this.target = target;
        this.item = item;
    }

    @Override
    public final void run() {
        this.owner.accessor.checkInitialized();
        this.owner.accessor.bindItem(this.target, this.item);
    }
}
