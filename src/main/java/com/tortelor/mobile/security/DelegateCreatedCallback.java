package com.tortelor.mobile.security;

/**
 * Stores the new delegate in its fragment and runs the lifecycle calls queued until then, in the
 * order they came.
 */
final class DelegateCreatedCallback<T extends LifecycleDelegate> implements DelegateCallback<T> {
    private final DelegateFragment<T> fragment;

    DelegateCreatedCallback(DelegateFragment<T> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDelegateCreated(T delegate) {
        this.fragment.delegate = delegate;
        if (this.fragment.pendingActions != null) {
            for (PendingAction pendingAction : this.fragment.pendingActions) {
                pendingAction.execute(delegate);
            }
            this.fragment.pendingActions.clear();
        }
        // The delegate now keeps its own state, so the merged bundle is no longer written back.
        this.fragment.savedState = null;
    }
}
