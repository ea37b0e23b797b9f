package com.tortelor.mobile.security.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tortelor.mobile.security.ApiRequest;
import com.tortelor.mobile.security.AppInfo;
import com.tortelor.mobile.security.BaseActivity;
import com.tortelor.mobile.security.NotificationHelper;
import com.tortelor.mobile.security.R;
import com.tortelor.mobile.security.SettingsStore;

import java.util.ArrayList;

/**
 * Scans the installed apps: asks the server about each APK's checksum and stores its detection.
 * Its state (SCAN_STATUS 1 running, 2 completed, 3 stopped, 4 error; SCAN_POS, SCAN_MAX,
 * SCAN_INFO) is broadcast as "Antivirus.STATUS" on each step; "Antivirus.STOP" stops it.
 */
public final class AntivirusService extends IntentService {

	private static final Bundle scanState = new Bundle();
	private static volatile boolean running = false;
	private static volatile boolean malwareFound = false;

	private volatile boolean stopped = false;
	private NotificationCompat.Builder progress;

	public static void start(Context context) {
		start(context, null);
	}

	/**
	 * @param packages Only these apps (new apps), or null for all.
	 */
	public static void start(Context context, ArrayList<String> packages) {
		final Intent intent = new Intent(context, AntivirusService.class);
		if (packages != null) {
			intent.putStringArrayListExtra("packages", packages);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	public static boolean isRunning() {
		return running;
	}

	public static boolean isMalwareFound() {
		return malwareFound;
	}

	public static Bundle getScanState() {
		synchronized (scanState) {
			return new Bundle(scanState);
		}
	}

	public AntivirusService() {
		super("TortelorMobileSecurity:AntivirusService");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		progress = NotificationHelper.buildNotification(this, getString(R.string.menu_antivirus), "", R.id.id_menu_antivirus, false);
		progress.setOngoing(true);

		startForeground(1004, progress.build());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		startForeground(1004, progress.build());

		final ArrayList<String> packages = intent.getStringArrayListExtra("packages");
		final ArrayList<AppInfo> apps = new ArrayList<>();
		for (AppInfo app : AppInfo.loadApps(this, null).values()) {
			if (packages == null || packages.contains(app.getName())) {
				apps.add(app);
			}
		}

		stopped = false;
		final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				stopped = true;
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("Antivirus.STOP"));

		running = true;
		int status = 2;
		for (int i = 0; i < apps.size(); i++) {
			if (stopped) {
				status = 3;
				break;
			}
			final AppInfo app = apps.get(i);
			setScanState(1, i, apps.size(), app.getLabel());
			progress.setContentText(app.getLabel());
			progress.setProgress(apps.size(), i, false);
			startForeground(1004, progress.build());

			if (scanFile(this, app) == null) {
				status = 4;
				break;
			}
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);

		final SettingsStore settings = SettingsStore.getInstance(this);
		// Only a completed scan of all apps counts for the auto-scan interval.
		if (status == 2 && packages == null) {
			settings.putLong("antivirus_last_scan", System.currentTimeMillis());
		}
		malwareFound = AppInfo.countMatching(this, "detection > 0") > 0;
		running = false;
		setScanState(status, apps.size(), apps.size(), "");
		stopForeground(true);

		if (malwareFound) {
			notifyThreat(this);
		}
		if (settings.getInt("antivirus_auto_upload") < 2 && AppInfo.countMatching(this, "upload > 0") > 0) {
			UploadService.startUpload(this);
		}
		BaseActivity.requestRefresh(this);
	}

	private void setScanState(int status, int pos, int max, String info) {
		synchronized (scanState) {
			scanState.putInt("SCAN_STATUS", status);
			scanState.putInt("SCAN_POS", pos);
			scanState.putInt("SCAN_MAX", max);
			scanState.putString("SCAN_INFO", info);
		}
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("Antivirus.STATUS"));
	}

	/**
	 * Asks the server about the app's APK and stores the answer (> 0 malware, 0 clean, -1 unknown).
	 *
	 * @return The detection, or null when the request failed.
	 */
	static Integer scanFile(Context context, AppInfo app) {
		final String checksum = app.getChecksum(context);
		// An unreadable APK has no checksum to ask about.
		if (checksum.isEmpty()) {
			return 0;
		}
		final ApiRequest request = new ApiRequest(context, "antivirus/scan/" + checksum);
		request.execute(true);
		if (!request.isSuccess()) {
			return null;
		}
		final int detection = request.getResponse().optInt("detection");
		AppInfo.storeDetection(context, app.getName(), detection);
		return detection;
	}

	static void notifyThreat(Context context) {
		malwareFound = true;
		NotificationHelper.showNotification(context, 1006, NotificationHelper.buildNotification(context,
				context.getString(R.string.menu_antivirus), context.getString(R.string.status_antivirus_malware_found), R.id.id_menu_antivirus, true));
	}
}
