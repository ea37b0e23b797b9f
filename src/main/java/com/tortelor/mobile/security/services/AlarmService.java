package com.tortelor.mobile.security.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.tortelor.mobile.security.AppInfo;
import com.tortelor.mobile.security.BaseActivity;
import com.tortelor.mobile.security.NotificationHelper;
import com.tortelor.mobile.security.R;

/**
 * Asks the server again about an uploaded file, an hour after its upload, and stores the answer.
 */
public final class AlarmService extends IntentService {

	public static void scheduleScan(Context context, String name) {
		// The package in the data keeps one alarm per file.
		final Intent intent = new Intent(context, AlarmService.class).setData(Uri.fromParts("package", name, null));
		final int flags = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
		final PendingIntent pending = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				? PendingIntent.getForegroundService(context, 4005, intent, flags)
				: PendingIntent.getService(context, 4005, intent, flags);
		final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR, pending);
		}
	}

	public AlarmService() {
		super("TortelorMobileSecurity:AlarmService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		startForeground(1007, NotificationHelper.buildNotification(this, getString(R.string.menu_antivirus), "", R.id.id_menu_antivirus, false).build());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		final AppInfo app = AppInfo.getByPackage(this, intent.getData().getSchemeSpecificPart());
		if (app != null) {
			final Integer detection = AntivirusService.scanFile(this, app);
			if (detection != null && detection > 0) {
				AntivirusService.notifyThreat(this);
			}
			BaseActivity.requestRefresh(this);
		}
		stopForeground(true);
	}
}
