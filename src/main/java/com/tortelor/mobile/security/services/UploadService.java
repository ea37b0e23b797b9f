package com.tortelor.mobile.security.services;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.tortelor.mobile.security.ApiRequest;
import com.tortelor.mobile.security.AppInfo;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.tortelor.mobile.security.BaseActivity;
import com.tortelor.mobile.security.NotificationHelper;
import androidx.core.app.NotificationCompat;
import com.tortelor.mobile.security.R;
import com.tortelor.mobile.security.SettingsStore;
import com.tortelor.mobile.security.receivers.ConnectivityReceiver;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UploadService extends IntentService {

	/**
	 * Cleared by the stop broadcast, which also ends the loop in onHandleIntent.
	 */
	private final List<AppInfo> pendingFiles = new CopyOnWriteArrayList<>();
	private ApiRequest uploadRequest = null;

	private NotificationCompat.Builder progress;


	public static void startUpload(Context context) {
		final Intent intent = new Intent(context, UploadService.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}


	public UploadService() {
		super("TortelorMobileSecurity:UploadService");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		progress = NotificationHelper.buildNotification(this, getString(R.string.antivirus_unknown_apps_upload), "", R.id.id_menu_antivirus, false);
		progress.setOngoing(true);

		startForeground(1005, progress.build());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Raised again for each intent, because an earlier one ended with stopForeground.
		startForeground(1005, progress.build());

		if (!isUploadAllowed()) {
			stopForeground(true);
			return;
		}

		// Stop uploading when a stop broadcast is received
		final BroadcastReceiver stopReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				UploadService.this.pendingFiles.clear();

				// Cancel upload if running
				if (uploadRequest != null) {
					uploadRequest.cancel();
				}
			}
		};

		// Registered only while this intent runs and removed before it returns.
		LocalBroadcastManager.getInstance(this).registerReceiver(stopReceiver, new IntentFilter("Upload.STOP"));

		// Get files to upload and start uploading
		pendingFiles.clear();
		uploadRequest = null;
		// Picks only files marked for upload ("upload > 0").
		pendingFiles.addAll(AppInfo.queryFiles(this, "upload > 0").values());

		for (AppInfo appInfo: pendingFiles) {
			// The loop runs over the list as it was; a stop empties it.
			if (pendingFiles.isEmpty()) {
				break;
			}

			final String checksum = appInfo.getChecksum(this);

			// Files without a checksum are skipped, as the checksum forms the upload path.
			if (checksum == null || checksum.isEmpty()) {
				continue;
			}

			uploadFile("antivirus/scan/" + checksum, appInfo);
			// Stops at the first failed upload; files skipped by uploadFile leave the last request
			// as it was.
			if ((uploadRequest != null) && !uploadRequest.isSuccess()) {
				break;
			}
		}

		LocalBroadcastManager.getInstance(this).unregisterReceiver(stopReceiver);
		stopForeground(true);
	}

	private void uploadFile(String path, AppInfo appInfo) {
		final File file = new File(appInfo.getPath());
		// Skips missing, unreadable, or 200 MiB (209715200 bytes) and larger files.
		if (!file.exists() || !file.canRead() || (file.length() >= (200 * 1024 * 1024))) {
			return;
		}

		progress.setContentText(appInfo.getLabel());

		// Upload file
		final HashMap<String, Object> params = new HashMap<>(1);
		params.put("name", appInfo.getName());

		uploadRequest = new ApiRequest(this, path, params, appInfo.getPath(), (written, total) -> onUploadProgress(written, total));
		// Runs synchronously, so isSuccess below reports this upload's result.
		uploadRequest.execute(true);

		// Mark file as uploaded and schedule its scan alarm
		if (uploadRequest.isSuccess()) {
			AppInfo.markUploaded(this, appInfo.getName());
			AlarmService.scheduleScan(this, appInfo.getName());

			BaseActivity.requestRefresh(this);
		}
	}

	private void onUploadProgress(long written, long total) {
		// Percent as an int; for example 50 MB written of 200 MB gives 25.
		progress.setProgress(100, (int) ((float) written * 100f / total), false);
		startForeground(1005, progress.build());
	}

	private Boolean isUploadAllowed() {
		// Don't upload if scan is running
		if (AntivirusService.isRunning()) {
			return false;
		}

		// Check if upload is allowed on this connection
		switch (SettingsStore.getInstance(this).getInt("antivirus_auto_upload")) {
			case 0: {
				return ConnectivityReceiver.isConnected(this, true);
			}

			case 1: {
				return ConnectivityReceiver.isConnected(this, false);
			}

			default: return false;
		}
	}
}
