package com.tortelor.mobile.security;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** Makers whose systems stop background apps unless the user allows them in their own settings. */
public final class OemUtils {

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Opens Huawei's protected-apps list. */
    public static void openHuaweiSettings(Context context) {
        open(context, new ComponentName("com.huawei.systemmanager",
                "com.huawei.systemmanager.optimize.process.ProtectActivity"));
    }

    /** Opens Xiaomi's autostart settings. */
    public static void openXiaomiSettings(Context context) {
        open(context, new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
    }

    private static void open(Context context, ComponentName component) {
        try {
            context.startActivity(new Intent().setComponent(component));
        } catch (ActivityNotFoundException e) {
            // this system version has no such screen
        }
    }
}
