/*
 * Base for components that register with AppComponents on construction and are marked initialized
 * exactly once, through either initialize or initializeWithHook; checkInitialized lets callers
 * refuse work until then.
 */
package com.tortelor.mobile.security;

abstract class InitializableComponent extends ServiceAccessor {
    private boolean initialized;

    InitializableComponent(AppComponents appComponents) {
        super(appComponents);
        this.app.register(this);
    }

    final boolean isInitialized() { return this.initialized; }

    protected final void checkInitialized() {
        if (!isInitialized())
            throw new IllegalStateException("Not initialized");
    }

    public final void initialize() {
        if (this.initialized)
            throw new IllegalStateException("Can't initialize twice");
        else if (!shouldInitialize()) {
            this.app.finishInit();
            this.initialized = true;
        }
    }

    public final void initializeWithHook() {
        if (this.initialized)
            throw new IllegalStateException("Can't initialize twice");
        // The hook runs before finishInit and before the flag is set, so if it throws, the
        // component stays uninitialized.
        onInitialize();
        this.app.finishInit();
        this.initialized = true;
    }

    protected void onInitialize() {
    }

    protected abstract boolean shouldInitialize();
}
