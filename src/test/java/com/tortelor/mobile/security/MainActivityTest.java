package com.tortelor.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tortelor.mobile.security.activities.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The start: MainActivity's intents and showDefaultScreen from a first start to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule public FreshProcess fresh = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void firstStartLeadsThroughPolicyPermissionsAndLoginToTheMenu() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        assertTrue(activity.currentFragment instanceof SplashFragment);
        // the splash waits for the launch's protection check, which runs on its own thread
        for (int i = 0; i < 500 && activity.currentFragment instanceof SplashFragment; i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(activity.currentFragment instanceof PrivacyPolicyFragment);

        click(activity, R.id.privacy_policy_checkbox);
        click(activity, R.id.privacy_policy_btn_continue);
        assertTrue(activity.currentFragment instanceof PermissionsFragment);

        click(activity, R.id.permissions_btn_continue);
        shadowOf(app).grantPermissions(DeviceInfo.getPermissions());
        BaseActivity.requestRefresh(activity);
        idle();
        assertTrue(activity.currentFragment instanceof LoginFragment);

        SettingsStore.getInstance(app).putString("device_id", "device-1");
        activity.showPendingFragment();
        idle();
        assertNull(activity.currentFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_frame).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_menu_frame) instanceof MainMenuFragment);
    }

    @Test
    public void intentsOpenTheScreenTheyName() {
        SettingsStore settings = SettingsStore.getInstance(app);
        settings.putLong("privacy_policy_accepted", 1L);
        settings.putBoolean("_permissions", true);
        settings.putString("device_id", "device-1");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, R.id.id_menu_antivirus)).setup().get();
        assertTrue(activity.currentFragment instanceof AntivirusFragment);
        idle();
        assertEquals(activity.getString(R.string.menu_antivirus), activity.getSupportActionBar().getTitle());

        // a premium screen opens the subscription, as a tap on its menu row does
        activity.onNewIntent(MainActivity.createIntent(app, R.id.id_menu_privacy_advisor));
        assertTrue(activity.currentFragment instanceof SubscriptionFragment);
        settings.putLong("__ae", System.currentTimeMillis() + 60000L); // the test's own grant
        activity.onNewIntent(MainActivity.createIntent(app, R.id.id_menu_privacy_advisor));
        assertTrue(activity.currentFragment instanceof PrivacyAdvisorFragment);

        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mobilesecurity://reset/code-1")));
        idle();
        assertTrue(activity.currentFragment instanceof NewPasswordFragment);
        assertEquals("code-1", activity.currentFragment.getArguments().getString("code"));

        activity.onNewIntent(MainActivity.createIntent(app, 0));
        idle();
        assertNull(activity.currentFragment);
    }
}
