/*
 * Task that runs the accessor's initialization check and then bindValue with the captured target
 * and string value, binding a plain value rather than a stored item.
 */
package com.tortelor.mobile.security;

final class TargetValueRunnable implements Runnable {
    private ServiceHolder owner;
    private TargetRecord target;
    private String value;

    TargetValueRunnable(ServiceHolder owner, TargetRecord target, String value) {
        this.owner = owner;
        this.target = target;
        this.value = value;
    }

    @Override
    public final void run() {
        this.owner.accessor.checkInitialized();
        this.owner.accessor.bindValue(this.target, this.value);
    }
}
