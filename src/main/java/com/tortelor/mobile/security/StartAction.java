package com.tortelor.mobile.security;

/**
 * Queued onStart. Level 4: cancelled by onStop.
 */
final class StartAction implements PendingAction {
    private final DelegateFragment fragment;

    StartAction(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void execute(LifecycleDelegate lifecycleDelegate) {
        this.fragment.getDelegate().onStart();
    }

    @Override
    public int getLevel() {
        return 4;
    }
}
