package com.tortelor.mobile.security;

/**
 * Queued onResume. Level 5: cancelled by onPause.
 */
final class ResumeAction implements PendingAction {
    private final DelegateFragment fragment;

    ResumeAction(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void execute(LifecycleDelegate lifecycleDelegate) {
        this.fragment.getDelegate().onResume();
    }

    @Override
    public int getLevel() {
        return 5;
    }
}
