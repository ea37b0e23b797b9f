package com.tortelor.mobile.security;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import java.util.HashMap;

import org.json.JSONObject;

/** The device's description for the server and the permissions the app needs. */
public final class DeviceInfo {

    /** The runtime permissions the app asks for on its permissions screen. */
    public static String[] getPermissions() {
        return new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.SEND_SMS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
    }

    /** Device name, model and OS version as a JSON string. */
    public static String getDeviceInfoJson(Context context) {
        String name = SettingsStore.getInstance(context).getString("device_name");
        final HashMap<String, String> info = new HashMap<>();
        info.put("name", name.isEmpty() ? AuthManager.getDeviceName() : name);
        info.put("model", Build.MODEL);
        info.put("os_version", Build.VERSION.RELEASE);
        return new JSONObject(info).toString();
    }
}
