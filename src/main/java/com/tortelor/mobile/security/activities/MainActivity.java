package com.tortelor.mobile.security.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tortelor.mobile.security.AuthManager;
import com.tortelor.mobile.security.LoginFragment;
import com.tortelor.mobile.security.BaseActivity;
import com.tortelor.mobile.security.MainMenuAdapter;
import com.tortelor.mobile.security.NewPasswordFragment;
import com.tortelor.mobile.security.PermissionsFragment;
import com.tortelor.mobile.security.PrivacyPolicyFragment;
import com.tortelor.mobile.security.RatingDialog;
import com.tortelor.mobile.security.SettingsStore;
import com.tortelor.mobile.security.SplashFragment;
import com.tortelor.mobile.security.SubscriptionFragment;
import com.tortelor.mobile.security.WorkerReceiver;

/**
 * The app's start: opens the screen an intent asks for, else the splash and then the default
 * screen for the state of the device.
 */
public class MainActivity extends BaseActivity {

    /** Extra holding the menu id of the screen to open. */
    private static final String EXTRA_MENU_ID = "menu_id";

    /**
     * @param menuId Menu id of the screen to open, 0 for the default screen.
     */
    public static Intent createIntent(Context context, int menuId) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_MENU_ID, menuId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setMultiPaneEnabled();
        SettingsStore settings = SettingsStore.getInstance(this);
        if (settings.getLong("_first_run") == 0) {
            settings.putLong("_first_run", System.currentTimeMillis());
        }
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            new RatingDialog.Builder(this).build().show();
        }
    }

    @Override
    protected boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (intent.hasExtra(EXTRA_MENU_ID)) {
            int type = intent.getIntExtra(EXTRA_MENU_ID, 0);
            if (type == 0) {
                showDefaultScreen();
            } else {
                if (currentFragment == null) {
                    // The menu first: its view resets the toolbar, which the screen then sets.
                    switchFragment(null);
                }
                // Premium items open the subscription screen unless the user has premium, as a tap does.
                for (MainMenuAdapter.MenuEntry item : MainMenuAdapter.getMenuItems()) {
                    if (item.getMenuId() == type && item.isPremium() && !AuthManager.isPremium(this)) {
                        switchFragment(new SubscriptionFragment());
                        return true;
                    }
                }
                MainMenuAdapter.clickHandle(this, type);
            }
            return true;
        }
        Uri link = intent.getData();
        if (link != null && "mobilesecurity".equals(link.getScheme()) && link.getLastPathSegment() != null) {
            if ("reset".equals(link.getHost())) {
                switchFragment(NewPasswordFragment.newInstance(link.getLastPathSegment()));
                return true;
            }
            if ("coupon".equals(link.getHost())) {
                SubscriptionFragment.redeemCoupon(this, link.getLastPathSegment());
                return false;
            }
        }
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {
            // The protection check brings the apps table in line while the splash waits for it.
            new WorkerReceiver().onReceive(this, intent);
            switchFragment(new SplashFragment());
            return true;
        }
        return false;
    }

    @Override
    public void showDefaultScreen() {
        SettingsStore settings = SettingsStore.getInstance(this);
        if (settings.getLong("privacy_policy_accepted") == 0) {
            switchFragment(new PrivacyPolicyFragment());
        } else if (!PermissionsFragment.hasAllPermissions(this) && !settings.isEnabled("_permissions")) {
            switchFragment(new PermissionsFragment());
        } else if (!settings.isRegistered()) {
            switchFragment(new LoginFragment());
        } else {
            switchFragment(null);
        }
    }
}
