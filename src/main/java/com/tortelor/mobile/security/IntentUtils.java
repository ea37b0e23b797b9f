package com.tortelor.mobile.security;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/** Intents for the system screens and the checks of the device settings they change. */
public final class IntentUtils {

    public static Intent createIntent(String action) {
        return new Intent(action);
    }

    public static Boolean isLocationEnabled(Context context) {
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null
                && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public static void openOverlaySettings(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + context.getPackageName())));
        }
    }

    /** Whether the app may read the usage stats (the foreground app). */
    public static boolean isUsageAccessGranted(Context context) {
        final AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        return appOps != null && appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    // The security-advisor checks: 3 when the risky setting is on, 1 when it is off.

    @SuppressWarnings("deprecation")
    public static int getUnknownSourcesStatus(Context context) {
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) != 0 ? 3 : 1;
    }

    public static int getUsbDebuggingStatus(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0 ? 3 : 1;
    }

    public static int getNfcStatus(Context context) {
        final NfcAdapter adapter = NfcAdapter.getDefaultAdapter(context);
        return adapter != null && adapter.isEnabled() ? 3 : 1;
    }

    public static int getBluetoothStatus() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled() ? 3 : 1;
    }
}
