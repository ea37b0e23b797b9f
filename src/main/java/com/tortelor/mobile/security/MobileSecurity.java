package com.tortelor.mobile.security;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.SystemClock;

import com.tortelor.mobile.security.receivers.ConnectivityReceiver;

import com.tortelor.mobile.security.services.NotificationService;
import com.tortelor.mobile.security.services.OverlayService;

/** The application: starts the protection of a registered device and gives the app's signature.
 */
public final class MobileSecurity extends Application {

  private static MobileSecurity instance;

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    GeofenceStore.init(this);
    // From Android 7 on, connectivity changes reach only receivers registered while the app runs.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
  }

  /** Starts what protects a registered device: the persistent service, the remote lock overlay
   * when one is pending, and the periodic protection check of WorkerReceiver.
   */
  public static void startProtection(final Context context) {
    NotificationService.launchService(context);
    OverlayService.startIfNeeded(context);
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    if (alarmManager != null) {
      PendingIntent check = PendingIntent.getBroadcast(context, 4001, new Intent(context, WorkerReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
      alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, check);
    }
  }

  /** @return The bytes of the app's signing certificate, empty when the package has none. */
  @SuppressWarnings("deprecation")
  public static byte[] getSignature() {
    try {
      PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNATURES);
      Signature[] signatures = info.signatures;
      if (signatures != null && signatures.length > 0) {
        return signatures[0].toByteArray();
      }
    } catch (PackageManager.NameNotFoundException e) {
      // the own package is always installed
    }
    return new byte[0];
  }
}
