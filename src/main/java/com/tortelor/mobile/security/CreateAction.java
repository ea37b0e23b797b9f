package com.tortelor.mobile.security;

import android.os.Bundle;

/**
 * Queued onCreate. Level 1: cancelled by onDestroy.
 */
final class CreateAction implements PendingAction {
    private final DelegateFragment fragment;
    private final Bundle bundle;

    CreateAction(DelegateFragment fragment, Bundle bundle) {
        this.fragment = fragment;
        this.bundle = bundle;
    }

    @Override
    public void execute(LifecycleDelegate lifecycleDelegate) {
        this.fragment.getDelegate().onCreate(this.bundle);
    }

    @Override
    public int getLevel() {
        return 1;
    }
}
