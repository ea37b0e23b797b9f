package com.tortelor.mobile.security.activities;

import android.content.Context;
import android.content.Intent;

import com.tortelor.mobile.security.PatternLockFragment;
import com.tortelor.mobile.security.BaseActivity;

/**
 * The lock screen over a protected app: shows PatternLockFragment for the package it is started with.
 */
public class AppLockActivity extends BaseActivity {

    /** Extra holding the locked package, read by PatternLockFragment. */
    private static final String EXTRA_PACKAGE = "app_lock_package";

    /**
     * @param packageName Package of the protected app that came to the foreground.
     */
    public static void start(Context context, String packageName) {
        Intent intent = new Intent(context, AppLockActivity.class);
        intent.putExtra(EXTRA_PACKAGE, packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        // Without a package the fragment itself sends the user home.
        switchFragment(PatternLockFragment.newInstance(intent.getExtras()));
        return true;
    }

    /**
     * Back would bring the locked app up again, so cancel and back leave to the home screen.
     */
    @Override
    public void navigateBack() {
        goHome(this);
        finish();
    }
}
