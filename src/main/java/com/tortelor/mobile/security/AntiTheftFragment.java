/*
 * Shows the anti-theft screen and works out the anti-theft status line used by the main menu.
 * buildStatus and refresh run the same checks (device admin, overlay permission, location, secure
 * wipe, SIM change): buildStatus turns them into one StatusIndicator, and refresh turns them into
 * per-row status icons. clickHandle either opens the matching screen or system settings, or asks
 * for a missing permission. It asks with request codes 2002 and 2003, and
 * onRequestPermissionsResult uses those codes to finish the step the user started. Both paths read
 * and write the "anti_theft_secure_wipe" flag in the shared settings store.
 */
package com.tortelor.mobile.security;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.tortelor.mobile.security.receivers.AdminReceiver;
import com.tortelor.mobile.security.services.OverlayService;
import com.tortelor.mobile.security.views.MenuRow;

import java.util.ArrayList;

public final class AntiTheftFragment extends MenuFragment {

    private MenuRow simChangeRow;
    private MenuRow secureWipeRow;
    private MenuRow deviceAdminRow;
    private MenuRow overlayRow;
    private MenuRow locationRow;

    public AntiTheftFragment() {
        super();

        // These fields are inherited from MenuFragment. The title, info text and icon are given as
        // resource ids, and the start title begins equal to the title.
        hideMenu = true;
        titleRes = R.string.menu_anti_theft;
        startTitleRes = titleRes;
        infoRes = R.string.anti_theft_info;
        iconRes = R.drawable.ic_main_menu_anti_theft;
    }

    /**
     * Status starts at 1, and every failed check sets it to 3 and adds a "feature: reason" label.
     * If no check fails, the single label is the "active" string. Labels are joined with newlines.
     * For example, if device admin is off and location permission is missing, the result is status
     * 3 with two label lines.
     */
    public static StatusIndicator buildStatus(Context host) {
        final SettingsStore settings = SettingsStore.getInstance(host);
        int status = 1;
        final ArrayList<String> labels = new ArrayList<>();

        final Boolean isAdminEnabled = AdminReceiver.isAdminActive(host);
        if (!isAdminEnabled) {
            status = 3;
            labels.add(ResourceUtils.getLabelPair(host, R.string.anti_theft_device_admin, R.string.str_disabled));
        }

        // Overlay permission is checked only from API 23, so older devices never fail this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(host)) {
            status = 3;
            labels.add(ResourceUtils.getLabelPair(host, R.string.anti_theft_overlay_permission, R.string.str_disabled));
        }

        // Without location permission, the label says the permission is required rather than that
        // location is disabled. Location services are only checked once the permission is granted.
        if (PermissionsFragment.isPermissionGranted(host, Manifest.permission.ACCESS_FINE_LOCATION)) {
            final Boolean locationEnabled = IntentUtils.isLocationEnabled(host);
            if (!locationEnabled) {
                status = 3;
                labels.add(ResourceUtils.getLabelPair(host, R.string.anti_theft_location_services, R.string.str_disabled));
            }
        } else {
            status = 3;
            labels.add(ResourceUtils.getLabelPair(host, R.string.anti_theft_location_services, R.string.str_permission_required));
        }

        // Secure wipe counts as on only when all three hold: premium account, storage permission,
        // and the stored flag. Each && stops at the first false.
        Boolean basicCondition = AuthManager.isPremium(host);
        basicCondition = basicCondition && PermissionsFragment.isPermissionGranted(host, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        basicCondition = basicCondition && settings.isEnabled("anti_theft_secure_wipe");
        if (!basicCondition) {
            status = 3;
            labels.add(ResourceUtils.getLabelPair(host, R.string.anti_theft_secure_wipe, R.string.str_disabled));
        }

        final TelephonyManager tManager = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        final Boolean hasReadPhoneStatePermission = PermissionsFragment.isPermissionGranted(
                host, Manifest.permission.READ_PHONE_STATE);
        // The SIM check is added only when the subscriber id can be read and is non-empty.
        // Otherwise it neither changes the status nor adds a label.
        if (hasReadPhoneStatePermission && tManager != null) {
            final String imsi = readSubscriberId(tManager);
            if (imsi != null && !imsi.isEmpty()) {
                final StatusIndicator sim = SimChangeFragment.buildStatus(host);
                // Keeps the larger of the two status values. For example, 1 merged with a SIM
                // status of 3 gives 3, and 3 merged with 1 stays 3.
                status = (status < sim.getStatus()) ? sim.getStatus() : status;
                if (!sim.getLabel().isEmpty()) {
                    labels.add(sim.getLabel());
                }
            }
        }

        if (labels.isEmpty()) {
            labels.add(host.getString(R.string.status_anti_theft_active));
        }

        return new StatusIndicator(status, TextUtils.join("\n", labels).trim());
    }

    /** Null where the subscriber id is kept from the app, as Android 10 and later do for ordinary apps. */
    private static String readSubscriberId(TelephonyManager tManager) {
        // Catching SecurityException lets buildStatus and refresh treat a denied read the same as
        // having no subscriber id.
        try {
            return tManager.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_anti_theft, container, false);

        locationRow = rootView.findViewById(R.id.anti_theft_menu_item_location_services);
        secureWipeRow = rootView.findViewById(R.id.anti_theft_menu_item_secure_wipe);
        deviceAdminRow = rootView.findViewById(R.id.anti_theft_menu_item_device_admin);
        overlayRow = rootView.findViewById(R.id.anti_theft_menu_item_overlay_permission);
        // refresh also updates the overlay row only from API 23, so the hidden row is never given
        // a status on older devices.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The overlay permission row only applies from API 23 on
            overlayRow.setVisibility(View.GONE);
        }
        simChangeRow = rootView.findViewById(R.id.anti_theft_menu_item_sim_change_detection);

        return rootView;
    }

    @Override
    public void clickHandle(View item) {
        super.clickHandle(item);
        switch (item.getId()) {
            case R.id.anti_theft_menu_item_device_admin:
                host.switchFragment(new DeviceAdminFragment());
                break;
            case R.id.anti_theft_menu_item_location_services:
                final Boolean locationPermissionGranted = PermissionsFragment.isPermissionGranted(
                        host, Manifest.permission.ACCESS_FINE_LOCATION);

                // Once location permission is granted, this opens the system location settings
                // directly. The permission prompt only appears while the permission is missing.
                if (locationPermissionGranted) {
                    startActivity(IntentUtils.createIntent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                } else {
                    // Request code 2003 is matched in onRequestPermissionsResult to continue into the
                    // location settings.
                    ActivityCompat.requestPermissions(host, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    }, 2003);
                }
                break;
            case R.id.anti_theft_menu_item_overlay_permission:
                IntentUtils.openOverlaySettings(host);
                break;
            case R.id.anti_theft_menu_item_secure_wipe:
                // Users without premium are sent to the subscription screen instead of toggling
                // the flag. Users with premium toggle it only once storage permission is held.
                if (AuthManager.isPremium(host)) {
                    final Boolean hasStoragePermission = PermissionsFragment.isPermissionGranted(
                            host, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (hasStoragePermission) {
                        settings.toggle("anti_theft_secure_wipe");
                        // refresh redraws the row from the flag just toggled.
                        refresh();
                    } else {
                        // Request code 2002 makes onRequestPermissionsResult turn secure wipe on once
                        // storage access is granted.
                        ActivityCompat.requestPermissions(host, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }, 2002);
                    }
                } else {
                    host.switchFragment(new SubscriptionFragment());
                }
                break;
            case R.id.anti_theft_menu_item_sim_change_detection:
                host.switchFragment(new SimChangeFragment());
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // When premium is missing, every refresh forces the secure wipe flag off. A flag left on
        // from an earlier premium period therefore does not survive here.
        if (!AuthManager.isPremium(host)) {
            secureWipeRow.setPremiumTitle(getString(R.string.anti_theft_secure_wipe));
            settings.disable("anti_theft_secure_wipe");
        } else {
            secureWipeRow.setTitle(getString(R.string.anti_theft_secure_wipe));
        }
        // The row shows 3, the value buildStatus uses for a failed check, unless both the storage
        // permission and the stored flag hold.
        secureWipeRow.setStatusFromFlag(
                PermissionsFragment.isPermissionGranted(host, Manifest.permission.WRITE_EXTERNAL_STORAGE).booleanValue()
                        && settings.isEnabled("anti_theft_secure_wipe"),
               3);

        final TelephonyManager tManager = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        final Boolean hasReadPhoneStatePermission = PermissionsFragment.isPermissionGranted(
                host, Manifest.permission.READ_PHONE_STATE);
        // If the permission is missing or there is no telephony service, the SIM row keeps
        // whatever visibility it already has.
        if (hasReadPhoneStatePermission && tManager != null) {
            final String imsi = readSubscriberId(tManager);
            if (imsi != null && !imsi.isEmpty()) {
                simChangeRow.setVisibility(View.VISIBLE);
                final StatusIndicator sim = SimChangeFragment.buildStatus(host);
                simChangeRow.setStatus(sim.getStatus());
                // The id is saved only after SimChangeFragment.buildStatus has run, so that call
                // sees the value saved by the previous refresh.
                settings.putString("sim_change_last_imsi", imsi);
            } else {
                simChangeRow.setVisibility(View.GONE);
            }
        }

        deviceAdminRow.setStatusFromFlag(
                AdminReceiver.isAdminActive(host), 3);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            overlayRow.setStatusFromFlag(OverlayService.checkOverlayPermission(host), 3);
        }

        // Location counts as fine only when both the permission is granted and location services
        // are on.
        final boolean status = PermissionsFragment.isPermissionGranted(
                host, Manifest.permission.ACCESS_FINE_LOCATION).booleanValue()
                && IntentUtils.isLocationEnabled(host).booleanValue();
        locationRow.setStatusFromFlag(status, 3);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The current permission state is read again instead of grantResults, so a grant that
        // already existed also turns secure wipe on.
        if (requestCode == 2002 && PermissionsFragment.isPermissionGranted(
                host, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            settings.putBoolean("anti_theft_secure_wipe", true);
            refresh();
        }
        // If the permission was granted but location is still off, the code simulates a tap on the
        // location row. With the permission now held, that path opens the location settings.
        if (requestCode == 2003 && PermissionsFragment.isPermissionGranted(
                host, Manifest.permission.ACCESS_FINE_LOCATION)) {
            final Boolean enabled = IntentUtils.isLocationEnabled(host);
            if (!enabled) {
                locationRow.performClick();
            } else {
                refresh();
            }
        }
    }
}
