package com.tortelor.mobile.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.tortelor.mobile.security.activities.MainActivity;
import com.tortelor.mobile.security.views.LargeImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Main menu, privacy policy, permissions pager, security advisor, LargeImageView. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    @Rule public FreshProcess fresh = new FreshProcess();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SettingsStore settings;

    @Before
    public void setUp() {
        settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        // the menu items' 300 ms status cache is static: start past any earlier test's clock
        ShadowSystemClock.advanceBy(Duration.ofDays(1));
    }

    private void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private void idle() {
        idle(Duration.ofMillis(500));
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private void launchRegistered() {
        settings.putLong("privacy_policy_accepted", 1);
        settings.putBoolean("_permissions", true);
        settings.putString("device_id", "d1");
        launch(null);
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private int iconRes(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The bound row of a menu item, once its status thread has posted. */
    private View menuRow(int position, String info) throws Exception {
        RecyclerView grid = activity.findViewById(R.id.main_menu_grid);
        grid.scrollToPosition(position);
        for (int i = 0; i < 200; i++) {
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(position);
            if (h != null && info.equals(((TextView) h.itemView.findViewById(R.id.main_menu_info)).getText().toString())) {
                return h.itemView;
            }
            Thread.sleep(10);
            idle(Duration.ofMillis(10));
        }
        throw new AssertionError("no status " + info + " at " + position);
    }

    @Test
    public void mainMenuShowsStatusesAndSendsPremiumItemsToSubscription() throws Exception {
        launchRegistered();
        assertNull(current());
        assertTrue(settings.getBoolean("_oem_dialog")); // not a Huawei/Xiaomi device
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_menu_upgrade_layout).getVisibility());

        // anti-theft (position 0): its own status builder, a problem without device admin
        StatusIndicator antiTheft = AntiTheftFragment.buildStatus(activity);
        View row = menuRow(0, antiTheft.getLabel());
        assertEquals(3, antiTheft.getStatus());
        assertEquals(R.drawable.ic_status_problem, iconRes(row, R.id.main_menu_status));
        click(menuRow(1, AntivirusFragment.getStatus(activity).getLabel()));
        assertTrue(current() instanceof AntivirusFragment);
        activity.navigateBack();
        idle();
        // geofence (position 4) is premium: label and neutral icon, and the click opens the subscription
        View geofence = menuRow(4, activity.getString(R.string.subscription_premium));
        assertEquals(R.drawable.ic_status_neutral, iconRes(geofence, R.id.main_menu_status));
        click(geofence);
        assertTrue(current() instanceof SubscriptionFragment);
    }

    @Test
    public void aReboundMenuRowShowsOnlyItsOwnItemsStatus() throws Exception {
        launchRegistered();
        RecyclerView grid = activity.findViewById(R.id.main_menu_grid);
        MainMenuAdapter adapter = (MainMenuAdapter) grid.getAdapter();
        MainMenuAdapter.MenuViewHolder holder = adapter.onCreateViewHolder(grid, 0);
        String antivirus = AntivirusFragment.getStatus(activity).getLabel().trim();
        String callBlocker = CallBlockerFragment.createBlockModeStatus(activity).getLabel().trim();
        assertNotEquals(antivirus, callBlocker);
        // the antivirus status is built but not shown yet when the holder is bound to the call blocker
        adapter.onBindViewHolder(holder, 1);
        Thread.sleep(300);
        adapter.onBindViewHolder(holder, 3);
        Thread.sleep(300);
        for (int i = 0; !callBlocker.equals(holder.infoView.getText().toString()); i++) {
            assertTrue(i < 100);
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertNotEquals(antivirus, holder.infoView.getText().toString());
        }
    }

    @Test
    public void oemDialogShowsOnceOnHuawei() {
        ShadowBuild.setManufacturer("HUAWEI");
        launchRegistered();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("com.huawei.systemmanager",
                shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(settings.getBoolean("_oem_dialog"));
        int shown = ShadowDialog.getShownDialogs().size();
        controller.pause().resume();
        idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void privacyPolicyRecordsAcceptanceAndMovesOn() throws Exception {
        launch(new Intent(Intent.ACTION_MAIN)); // splash first, while the launch's protection check runs
        for (int i = 0; i < 500 && !(current() instanceof PrivacyPolicyFragment); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(current() instanceof PrivacyPolicyFragment);
        View next = activity.findViewById(R.id.privacy_policy_btn_continue);
        assertEquals(View.INVISIBLE, next.getVisibility());
        CheckBox box = activity.findViewById(R.id.privacy_policy_checkbox);
        click(box);
        assertFalse(box.isEnabled());
        assertTrue(box.getText().toString().startsWith("Privacy policy accepted on "));
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals(0, settings.getLong("privacy_policy_accepted"));
        // shown again, acceptance starts over
        controller.pause().resume();
        idle();
        assertTrue(box.isEnabled());
        click(next);
        assertEquals(0, settings.getLong("privacy_policy_accepted"));
        click(box);
        click(next);
        assertTrue(settings.getLong("privacy_policy_accepted") > 0);
        assertTrue(current() instanceof PermissionsFragment);
    }

    @Test
    public void permissionsPagerRequestsAndLeavesOnceGranted() {
        settings.putLong("privacy_policy_accepted", 1);
        launch(null);
        ViewPager pager = activity.findViewById(R.id.permissions_pager);
        assertEquals(4, pager.getAdapter().getCount());
        View fab = activity.findViewById(R.id.main_floating_button);
        for (int page = 1; page < 4; page++) {
            click(fab);
            assertEquals(page, pager.getCurrentItem());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.permissions_tab).getVisibility());
        click(pager.findViewById(R.id.permissions_btn_continue));
        assertTrue(settings.isEnabled("_permissions"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(DeviceInfo.getPermissions(), request.requestedPermissions);
        assertTrue(current() instanceof PermissionsFragment);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DeviceInfo.getPermissions());
        controller.pause().resume();
        idle();
        assertTrue(current() instanceof LoginFragment);
    }

    @Test
    public void securityAdvisorRowsFollowTheDeviceSettings() {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        launchRegistered();
        assertEquals("2 settings are not secure", SecurityAdvisorFragment.buildStatus(activity).getLabel());
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        assertEquals(3, SecurityAdvisorFragment.buildStatus(activity).getStatus());
        activity.switchFragment(new SecurityAdvisorFragment());
        idle();
        View usb = activity.findViewById(R.id.security_advisor_menu_item_usb_debugging);
        assertEquals(R.drawable.ic_status_problem, iconRes(usb, R.id.menu_row_status));
        assertEquals(R.drawable.ic_status_good,
                iconRes(activity.findViewById(R.id.security_advisor_menu_item_unknown_sources), R.id.menu_row_status));
        click(usb);
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        controller.pause().resume();
        idle();
        assertEquals(R.drawable.ic_status_good, iconRes(usb, R.id.menu_row_status));
        assertEquals(1, SecurityAdvisorFragment.buildStatus(activity).getStatus());
    }

    @Test
    public void largeImageViewLoadsQuarterHalfFullAndDropsOnDetach() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LargeImageView view = new LargeImageView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.image, "@drawable/ic_main_menu_antivirus").build());
        int full = ((BitmapDrawable) host.getDrawable(R.drawable.ic_main_menu_antivirus)).getBitmap().getWidth();
        host.setContentView(view);
        assertEquals(full / 4, width(view));
        idle(Duration.ofMillis(50));
        assertEquals(full / 2, width(view));
        idle(Duration.ofMillis(50));
        assertEquals(full, width(view));
        host.setContentView(new View(host));
        assertNull(view.getDrawable());
    }

    private static int width(ImageView view) {
        assertNotNull(view.getDrawable());
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }
}
