package com.tortelor.mobile.security.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tortelor.mobile.security.BaseActivity;

/**
 * Device administrator of the app (policy res/xml/device_admin.xml: force-lock), with which the
 * anti-theft lock screen locks the device.
 */
public final class AdminReceiver extends DeviceAdminReceiver {

    private static DevicePolicyManager policyManager(Context context) {
        return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public static Boolean isAdminActive(Context context) {
        final DevicePolicyManager manager = policyManager(context);
        return manager != null && manager.isAdminActive(new ComponentName(context, AdminReceiver.class));
    }

    public static void removeAdmin(Context context) {
        final DevicePolicyManager manager = policyManager(context);
        if (manager != null) {
            manager.removeActiveAdmin(new ComponentName(context, AdminReceiver.class));
        }
    }

    // The screens showing the admin state refresh when it changes.
    @Override
    public void onEnabled(Context context, Intent intent) {
        BaseActivity.requestRefresh(context);
    }

    @Override
    public void onDisabled(Context context, Intent intent) {
        BaseActivity.requestRefresh(context);
    }
}
