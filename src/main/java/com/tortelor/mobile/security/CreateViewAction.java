package com.tortelor.mobile.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Queued onCreateView: the delegate's view replaces whatever the frame shows (the availability
 * message). Level 2: cancelled by onDestroyView.
 */
final class CreateViewAction implements PendingAction {
    private final DelegateFragment fragment;
    private final FrameLayout frameLayout;
    private final LayoutInflater layoutInflater;
    private final ViewGroup viewGroup;
    private final Bundle bundle;

    CreateViewAction(DelegateFragment fragment, FrameLayout frameLayout, LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.fragment = fragment;
        this.frameLayout = frameLayout;
        this.layoutInflater = layoutInflater;
        this.viewGroup = viewGroup;
        this.bundle = bundle;
    }

    @Override
    public void execute(LifecycleDelegate lifecycleDelegate) {
        this.frameLayout.removeAllViews();
        this.frameLayout.addView(this.fragment.getDelegate().onCreateView(this.layoutInflater, this.viewGroup, this.bundle));
    }

    @Override
    public int getLevel() {
        return 2;
    }
}
