package com.tortelor.mobile.security;

import android.app.Activity;
import android.os.Bundle;

/**
 * Queued onInflate. Level 0: no teardown cancels it.
 */
final class InflateAction implements PendingAction {
    private final DelegateFragment fragment;
    private final Activity activity;
    private final Bundle attributes;
    private final Bundle savedInstanceState;

    InflateAction(DelegateFragment fragment, Activity activity, Bundle attributes, Bundle savedInstanceState) {
        this.fragment = fragment;
        this.activity = activity;
        this.attributes = attributes;
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void execute(LifecycleDelegate lifecycleDelegate) {
        this.fragment.getDelegate().onInflate(this.activity, this.attributes, this.savedInstanceState);
    }

    @Override
    public int getLevel() {
        return 0;
    }
}
