package com.tortelor.mobile.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Runs the protection check on a background thread when a broadcast is received.
 */
public class WorkerReceiver extends BroadcastReceiver {

  private static void runProtectionCheck(Context context) {
    AppInfo.checkProtection(context.getApplicationContext());
  }

  @Override
  public final void onReceive(final Context context, final Intent intent) {
    // A reboot ends what the sign-in started, so a registered device starts its protection again.
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) && SettingsStore.getInstance(context).isRegistered()) {
      MobileSecurity.startProtection(context);
    }
    // The check runs on a new thread for every broadcast, after any restart above, so onReceive
    // returns quickly.
    new Thread(() -> runProtectionCheck(context)).start();
  }
}
