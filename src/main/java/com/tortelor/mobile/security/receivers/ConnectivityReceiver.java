package com.tortelor.mobile.security.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortelor.mobile.security.QueuedRequest;

/** Tells whether the device is online; on a connectivity change it sends the queued requests. */
public final class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isConnected(context, false)) {
            // the queue runs its requests on the calling thread
            final Context appContext = context.getApplicationContext();
            new Thread(() -> QueuedRequest.processQueue(appContext)).start();
        }
    }

    /**
     * @param unmeteredOnly Only an unmetered connection (e.g. Wi-Fi) counts.
     */
    public static boolean isConnected(Context context, boolean unmeteredOnly) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return !unmeteredOnly || !cm.isActiveNetworkMetered();
    }
}
