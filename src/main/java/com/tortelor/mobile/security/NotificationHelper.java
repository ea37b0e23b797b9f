/*
 * Builds, shows and cancels the app's notifications through the system NotificationManager.
 * createChannels registers the two channel ids that getChannelId hands out, one for the persistent
 * status notification and one for alerts; on Android 8.0 and later a notification posted to a
 * channel that does not exist is not shown. buildNotification returns a builder the caller can
 * still adjust before passing it to showNotification, and a tap on either kind of notification
 * opens MainActivity.
 */
package com.tortelor.mobile.security;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.tortelor.mobile.security.activities.MainActivity;

/** Helper class providing centralized notification utilities.
 */
public final class NotificationHelper {

  public static NotificationCompat.Builder buildNotification(final Context context,
                                                            final String title,
                                                            final String text,
                                                            final int menuId,
                                                            final boolean threat) {
    // Request code 4003 differs from the 4000 of the persistent notification, so the two pending
    // intents stay apart; FLAG_UPDATE_CURRENT rewrites the extras of an existing intent with this
    // code, so the latest menuId applies to every alert built here.
    PendingIntent contentIntent =
            PendingIntent.getActivity(context,
                    4003,
                    MainActivity.createIntent(context, menuId),
                    PendingIntent.FLAG_UPDATE_CURRENT);
    // A threat uses the alert channel, anything else the persistent one; auto-cancel removes the
    // notification once it is tapped.
    return new NotificationCompat.Builder(context, getChannelId(threat))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(false)
            .setAutoCancel(true)
            .setContentIntent(contentIntent);
  }

  /**
   * Does nothing when the notification service is unavailable; id must match the one given to
   * showNotification.
   */
  public static void cancelNotification(final Context context, final int id) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (nm != null) {
      nm.cancel(id);
    }
  }

  public static void showNotification(final Context context,
                               final int id,
                               final NotificationCompat.Builder builder) {
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (nm != null) {
      Notification n = builder.build();
      nm.notify(id, n);
    }
  }

  public static void createChannels(final Context context) {
    // Channels exist only from API 26; older versions rely on the priority set on the builder.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return;
    }
    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (nm == null) {
      return;
    }
    NotificationChannel channel = new NotificationChannel("tortelor_persistent",
            context.getString(R.string.notification_channel_persistent),
            NotificationManager.IMPORTANCE_MIN);
    channel.enableLights(false);
    channel.enableVibration(false);
    channel.setShowBadge(false);
    nm.createNotificationChannel(channel);
  
    // Low importance keeps alerts silent, but unlike the persistent channel they show a launcher
    // badge.
    NotificationChannel alertChannel = new NotificationChannel("tortelor_alert",
            context.getString(R.string.notification_channel_alert),
            NotificationManager.IMPORTANCE_LOW);
    alertChannel.enableLights(false);
    alertChannel.enableVibration(false);
    alertChannel.setShowBadge(true);
    nm.createNotificationChannel(alertChannel);
  }

  public static Notification buildPersistentNotification(final Context context) {
    PendingIntent contentIntent =
            PendingIntent.getActivity(context,
                    4000,
                    MainActivity.createIntent(context, 0),
                    PendingIntent.FLAG_UPDATE_CURRENT);
    return new NotificationCompat.Builder(context, getChannelId(false))
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(context.getString(R.string.app_name_full))
            .setContentText(context.getString(R.string.str_device_protected))
            .setOngoing(true)
            .setAutoCancel(false)
            .setContentIntent(contentIntent)
            .setPriority(Notification.PRIORITY_MIN)
            .build();

  }

  private static String getChannelId(final boolean threat) {
    return threat ? "tortelor_alert" : "tortelor_persistent";
  }
}
