/*
 * Callable typed to byte arrays that returns readBytes for the captured target and key after the
 * accessor's initialization check; unlike the raw-typed query callables, its result needs no cast.
 */
package com.tortelor.mobile.security;

import java.util.concurrent.Callable;

final class TargetBytesCallable implements Callable<byte[]> {
    private ServiceHolder owner;
    private TargetRecord target;
    private String key;

    TargetBytesCallable(ServiceHolder owner, TargetRecord target, String key) {
        this.owner = owner;
        this.target = target;
        this.key = key;
    }

    @Override
    public final byte[] call() {
        this.owner.accessor.checkInitialized();
        return this.owner.accessor.readBytes(this.target, this.key);
    }
}
