package com.tortelor.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.tortelor.mobile.security.activities.MainActivity;
import com.tortelor.mobile.security.receivers.AdminReceiver;
import com.tortelor.mobile.security.views.MenuRow;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** Call blocker, parental control and anti-theft screens. */
@RunWith(RobolectricTestRunner.class)
public class BlockerAndAntiTheftTest {
    @Rule public FreshProcess fresh = new FreshProcess();
    private static final String ANN = "+15550001";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SettingsStore settings;

    /** The contacts provider: Ann is the only contact, and the picker always picks her number. */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            if (uri.getPath().startsWith("/phone_lookup/")) {
                MatrixCursor c = new MatrixCursor(new String[]{"display_name", "type", "label", "photo_uri"});
                if (ANN.equals(uri.getLastPathSegment())) c.addRow(new Object[]{"Ann Lee", 2, null, null});
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[]{"data1"});
            c.addRow(new Object[]{ANN});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        settings = SettingsStore.getInstance(RuntimeEnvironment.getApplication());
        settings.putLong("privacy_policy_accepted", 1);
        settings.putBoolean("_permissions", true);
        settings.putString("device_id", "d1");
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens a screen as the program does; a menu-hiding one shows after the login passes. */
    private void open(MenuFragment fragment, boolean login) {
        activity.switchFragment(fragment);
        idle();
        if (login) {
            activity.showPendingFragment();
            idle();
        }
    }

    private Fragment current() {
        return activity.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private String info(int id) {
        return ((TextView) view(id).findViewById(R.id.menu_row_info)).getText().toString();
    }

    private int status(int id) throws Exception {
        Field f = MenuRow.class.getDeclaredField("status");
        f.setAccessible(true);
        return f.getInt(view(id));
    }

    private void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private void assertRequested(int code, String permission) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(code, request.requestCode);
        assertEquals(permission, request.requestedPermissions[0]);
    }

    private void answer(int code, String permission) {
        grant(permission);
        activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{0});
        idle();
    }

    /** Taps the FAB and returns Ann's number from the phone picker (request 3001). */
    private void pickAnn() {
        click(R.id.main_floating_button);
        ShadowActivity.IntentForResult pick;
        do pick = shadowOf(activity).getNextStartedActivityForResult(); while (pick.requestCode != 3001);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/phones/1")));
        idle();
    }

    private void grantDnd() {
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(true);
    }

    @Test
    public void callBlockerRowsFollowDndAccessAndStoreTheToggles() throws Exception {
        settings.putList("call_blocker_blacklist", Arrays.asList("1", "2"));
        open(new CallBlockerFragment(), false);
        // without DND access only its row shows, and it opens the access screen
        assertEquals(View.GONE, view(R.id.call_blocker_menu_item_blacklist).getVisibility());
        assertEquals(3, status(R.id.call_blocker_menu_item_dnd_access));
        assertEquals(3, CallBlockerFragment.createBlockModeStatus(activity).getStatus());
        click(R.id.call_blocker_menu_item_dnd_access);
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());

        grantDnd();
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, view(R.id.call_blocker_menu_item_dnd_access).getVisibility());
        assertEquals("2 numbers", info(R.id.call_blocker_menu_item_blacklist));
        assertEquals("0 numbers", info(R.id.call_blocker_menu_item_whitelist));
        assertEquals("Not blocked", info(R.id.call_blocker_menu_item_private_numbers));

        click(R.id.call_blocker_menu_item_private_numbers);
        assertTrue(settings.isEnabled("call_blocker_private_numbers"));
        assertEquals("Blocked", info(R.id.call_blocker_menu_item_private_numbers));

        // unknown numbers need the contacts: the tap asks for them, the grant turns blocking on
        click(R.id.call_blocker_menu_item_unknown_numbers);
        assertFalse(settings.isEnabled("call_blocker_unknown_numbers"));
        assertRequested(2001, Manifest.permission.READ_CONTACTS);
        answer(2001, Manifest.permission.READ_CONTACTS);
        assertTrue(settings.isEnabled("call_blocker_unknown_numbers"));
        assertEquals("Blocked", info(R.id.call_blocker_menu_item_unknown_numbers));

        assertEquals(2, CallBlockerFragment.createBlockModeStatus(activity).getStatus());
        ((Spinner) view(R.id.call_blocker_block_mode_spinner)).setSelection(2);
        idle();
        assertEquals(2, settings.getInt("call_blocker_block_mode"));
        assertEquals("Allow whitelisted numbers only", info(R.id.call_blocker_menu_item_block_mode));
        assertEquals(1, status(R.id.call_blocker_menu_item_block_mode));
        assertEquals(1, CallBlockerFragment.createBlockModeStatus(activity).getStatus());

        // access revoked in the system settings: its row shows again to ask for it
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationPolicyAccessGranted(false);
        controller.pause().resume();
        idle();
        assertEquals(View.VISIBLE, view(R.id.call_blocker_menu_item_dnd_access).getVisibility());
        assertEquals(View.GONE, view(R.id.call_blocker_menu_item_blacklist).getVisibility());
    }

    @Test
    public void blacklistAddsThePickedNumberAndDeletesAConfirmedRow() {
        grantDnd();
        grant(Manifest.permission.READ_CONTACTS);
        settings.putList("call_blocker_whitelist", Arrays.asList("999"));
        open(new CallBlockerFragment(), false);
        click(R.id.call_blocker_menu_item_whitelist);
        assertTrue(current() instanceof BlacklistFragment);

        pickAnn();
        assertEquals(Arrays.asList("999", ANN), settings.getList("call_blocker_whitelist"));
        // sorted: Ann's number first, shown under her name; the unknown number stays as it is
        RecyclerView list = view(R.id.recycler_view);
        MenuRow ann = (MenuRow) list.getChildAt(0);
        assertEquals("Ann Lee", ann.getTitle());
        assertEquals("Mobile: " + ANN, ((TextView) ann.findViewById(R.id.menu_row_info)).getText().toString());
        assertEquals("999", ((MenuRow) list.getChildAt(1)).getTitle());

        ann.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("999"), settings.getList("call_blocker_whitelist"));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void parentalControlStoresBothModesAndOpensTheOutgoingLists() throws Exception {
        settings.putList("parental_control_outgoing_whitelist", Arrays.asList("1"));
        open(new ParentalControlFragment(), true);
        assertEquals(3, ParentalControlFragment.buildSummary(activity).getStatus());
        assertEquals("0 numbers", info(R.id.call_blocker_menu_item_outgoing_blacklist));
        assertEquals("1 number", info(R.id.call_blocker_menu_item_outgoing_whitelist));

        ((Spinner) view(R.id.parental_control_location_tracking_spinner)).setSelection(2);
        ((Spinner) view(R.id.parental_control_outgoing_block_spinner)).setSelection(1);
        idle();
        assertEquals(30, settings.getInt("parental_control_location_tracking"));
        assertEquals(1, settings.getInt("parental_control_outgoing_block"));
        assertEquals("Every 30 minutes", info(R.id.parental_control_menu_item_location_tracking));
        assertEquals(1, status(R.id.parental_control_menu_item_outgoing_block));
        StatusIndicator summary = ParentalControlFragment.buildSummary(activity);
        assertEquals(1, summary.getStatus());
        assertEquals("Location tracking: every 30 minutes\nOutgoing calls: block blacklisted numbers",
                summary.getLabel());

        click(R.id.call_blocker_menu_item_outgoing_whitelist);
        assertEquals("parental_control_outgoing_whitelist", current().getArguments().getString("prefsKey"));
        assertEquals(1, ((RecyclerView) view(R.id.recycler_view)).getChildCount());
    }

    @Test
    public void antiTheftRowsFollowTheDeviceAndAskForWhatIsMissing() throws Exception {
        open(new AntiTheftFragment(), true);
        StatusIndicator off = AntiTheftFragment.buildStatus(activity);
        assertEquals(3, off.getStatus());
        assertEquals(4, off.getLabel().split("\n").length);
        assertEquals(3, status(R.id.anti_theft_menu_item_device_admin));
        assertEquals(3, status(R.id.anti_theft_menu_item_location_services));
        assertEquals(3, status(R.id.anti_theft_menu_item_secure_wipe));

        // a free user is sent to the subscription screen
        click(R.id.anti_theft_menu_item_secure_wipe);
        assertTrue(current() instanceof SubscriptionFragment);
        activity.onBackPressed();
        idle();

        click(R.id.anti_theft_menu_item_location_services);
        assertRequested(2003, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        answer(2003, Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(1, status(R.id.anti_theft_menu_item_location_services));

        settings.putLong("__ae", System.currentTimeMillis() + 86400000L);
        click(R.id.anti_theft_menu_item_secure_wipe);
        assertRequested(2002, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        answer(2002, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(settings.isEnabled("anti_theft_secure_wipe"));
        assertEquals(1, status(R.id.anti_theft_menu_item_secure_wipe));

        shadowOf((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(activity, AdminReceiver.class));
        ShadowSettings.setCanDrawOverlays(true);
        StatusIndicator on = AntiTheftFragment.buildStatus(activity);
        assertEquals(1, on.getStatus());
        assertEquals("Anti-theft is active", on.getLabel());
    }

    @Test
    public void deviceAdminScreenEnablesThroughTheSystemAndDisables() {
        open(new AntiTheftFragment(), true);
        click(R.id.anti_theft_menu_item_device_admin);
        Button button = view(R.id.device_admin_btn);
        assertEquals("Enable", button.getText().toString());
        click(R.id.device_admin_btn);
        Intent add = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, add.getAction());
        ComponentName admin = add.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN);
        assertEquals(AdminReceiver.class.getName(), admin.getClassName());

        shadowOf((DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        controller.pause().resume();
        idle();
        assertEquals("Disable", button.getText().toString());
        click(R.id.device_admin_btn);
        assertFalse(AdminReceiver.isAdminActive(activity));
    }

    @Test
    public void antiTheftHidesTheSimRowWhereTheSubscriberIdIsKeptFromTheApp() {
        grant(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSubscriberId("310260000000001");
        shadowOf(telephony).setReadPhoneStatePermission(false); // as Android 10 and later answer an ordinary app
        assertEquals(3, AntiTheftFragment.buildStatus(activity).getStatus());
        open(new AntiTheftFragment(), true);
        assertEquals(View.GONE, view(R.id.anti_theft_menu_item_sim_change_detection).getVisibility());
    }

    @Test
    public void simChangeAsksForSmsThenListsTheContactsToAlert() throws Exception {
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310260000000001");
        open(new AntiTheftFragment(), true);
        assertEquals(2, status(R.id.anti_theft_menu_item_sim_change_detection));
        assertEquals("310260000000001", settings.getString("sim_change_last_imsi"));

        click(R.id.anti_theft_menu_item_sim_change_detection);
        assertTrue(current() instanceof SimChangeFragment);
        assertEquals(View.GONE, view(R.id.sim_change_contacts_list).getVisibility());
        click(R.id.sim_change_menu_item_permission);
        assertRequested(2004, Manifest.permission.SEND_SMS);
        grant(Manifest.permission.SEND_SMS);
        controller.pause().resume();
        idle();
        assertEquals(View.GONE, view(R.id.sim_change_menu_item_permission).getVisibility());
        assertEquals("No contacts to alert", SimChangeFragment.buildStatus(activity).getLabel());

        pickAnn();
        assertEquals(Arrays.asList(ANN), settings.getList("sim_change_contacts"));
        assertEquals(1, SimChangeFragment.buildStatus(activity).getStatus());
    }
}
