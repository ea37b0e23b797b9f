package com.tortelor.mobile.security.services;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.tortelor.mobile.security.IntentUtils;
import com.tortelor.mobile.security.NotificationHelper;
import com.tortelor.mobile.security.SettingsStore;
import com.tortelor.mobile.security.activities.AppLockActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class NotificationService extends Service {

	/**
	 * Shared by every instance; while false, checkForegroundApp stops its polling loop and clears
	 * the checking flag.
	 */
	private final static AtomicBoolean active = new AtomicBoolean(false);
	/**
	 * Package name to elapsedRealtime() of its last unlock; every access is synchronized on this
	 * map.
	 */
	private final static Map<String, Long> unlockTimes = new HashMap<String, Long>();

	/**
	 * Keeps onStartCommand from starting a second polling loop while one is already scheduled.
	 */
	private boolean checking = false;
	private final Handler handler = new Handler();


	public static void startMonitoring(Context context) {
		active.set(true);
		NotificationService.launchService(context);
	}

	/**
	 * Clearing the map forces every locked app to ask again once monitoring resumes.
	 */
	public static void stopMonitoring() {
		active.set(false);
		synchronized (NotificationService.unlockTimes) {
			NotificationService.unlockTimes.clear();
		}
	}

    @SuppressLint("WrongConstant")
    private static String getForegroundPackage(final Context context) {
		String name = "";

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			@SuppressWarnings("deprecation")
			final ActivityManager activityManager = (ActivityManager) context.getSystemService(Service.ACTIVITY_SERVICE);
			if (activityManager != null) {
				name = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
			}

		} else {
			final UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
			if (usageStatsManager != null) {
				long best = 0;

				final long now = System.currentTimeMillis();
				// Looks one minute back and one minute ahead of now, so only recent foreground
				// moves count.
				final UsageEvents stats = usageStatsManager.queryEvents(now - 60000, now + 60000);

				final UsageEvents.Event event = new UsageEvents.Event();
				// The package with the latest MOVE_TO_FOREGROUND timestamp wins, whatever order
				// the events come in.
				while (stats.hasNextEvent()) {
					if (stats.getNextEvent(event) && (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND)) {
						if (event.getTimeStamp() > best) {
							best = event.getTimeStamp();
							name = event.getPackageName();
						}
					}
				}
			}
		}

		return name;
	}

	public static void launchService(final Context context) {
		final Intent intent = new Intent(context, NotificationService.class);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationHelper.createChannels(context);
			context.startForegroundService(intent);
		} else {
			context.startService(intent);
		}
	}

	public static void markAppUnlocked(String name) {
		synchronized (NotificationService.unlockTimes) {
			NotificationService.unlockTimes.put(name, SystemClock.elapsedRealtime());
		}
	}

	/**
	 * True only for an unlock less than 10000 ms ago, measured on elapsedRealtime so wall-clock
	 * changes do not matter.
	 */
	public static Boolean isRecentlyUnlocked(String name) {
		synchronized (NotificationService.unlockTimes) {
			return (NotificationService.unlockTimes.containsKey(name) &&
				(SystemClock.elapsedRealtime() - NotificationService.unlockTimes.get(name)) < 10000
			);
		}
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// Called in both onCreate and onStartCommand so that a start through
		// startForegroundService always reaches startForeground.
		startForeground(31337, NotificationHelper.buildPersistentNotification(this));

		// Monitor screen on/off
		final PowerManager powerManager = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
		if (powerManager != null) {
			// Polling starts only while the screen is on, whatever startMonitoring set before.
			NotificationService.active.set(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH ?
				powerManager.isScreenOn() : powerManager.isInteractive());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);

		// Starts itself again on destroy and on task removal so the lock check keeps running.
		NotificationService.launchService(this);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);

		NotificationService.launchService(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(31337, NotificationHelper.buildPersistentNotification(this));

		// Check if app lock is enabled and has permission to detect current app
		if ((SettingsStore.getInstance(this).getInt("app_lock_pattern_size") > 0)
			&& ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) || IntentUtils.isUsageAccessGranted(this)) && !checking
		) {
			checkForegroundApp();
		}

		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}

	private void checkForegroundApp() {
		if (!NotificationService.active.get()) {
			checking = false;
			return;
		}

		checking = true;

		// Launch lock screen if app is in lock list
		final String packageName = NotificationService.getForegroundPackage(this);

		if (!packageName.isEmpty() && SettingsStore.getInstance(this).getList("app_lock_apps").contains(packageName)) {
			if (NotificationService.isRecentlyUnlocked(packageName)) {
				// Refreshing the timestamp keeps an app unlocked while it stays in the foreground,
				// since each 300 ms poll resets the 10 s window.
				markAppUnlocked(packageName);
			} else {
				AppLockActivity.start(this, packageName);
			}
		}

		// Runs again every 300 ms until active turns false.
		handler.postDelayed(this::checkForegroundApp, 300);
	}
}
