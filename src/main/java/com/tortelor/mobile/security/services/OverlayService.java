package com.tortelor.mobile.security.services;

import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tortelor.mobile.security.ApiRequest;
import com.tortelor.mobile.security.AuthManager;
import com.tortelor.mobile.security.NotificationHelper;
import com.tortelor.mobile.security.R;
import com.tortelor.mobile.security.SettingsStore;
import com.tortelor.mobile.security.receivers.AdminReceiver;

import java.util.HashMap;

public final class OverlayService extends Service {


	/**
	 * Lets the static stop() reach the running service; null when none runs.
	 */
	private static OverlayService instance = null;

	private WindowManager windowManager;
	private LockOverlayView overlayView;

	private SettingsStore settings;
	private String message;
	private Boolean locked;
	private Integer timerSeconds;


	public static void startIfNeeded(Context context) {
		// "_overlay_start" being non-empty is the only trigger; clearOverlayPrefs removes it, so
		// stop() keeps the overlay from coming back.
		if (!SettingsStore.getInstance(context).getString("_overlay_start").isEmpty()) {
			final Intent intent = new Intent(context, OverlayService.class);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				context.startService(intent);
			} else {
				context.startForegroundService(intent);
			}
		}
	}

	public static void stop() {
		if (OverlayService.instance != null) {
			// Prefs are cleared before stopSelf so startIfNeeded will not start the overlay again.
			OverlayService.instance.clearOverlayPrefs();
			OverlayService.instance.stopSelf();
			OverlayService.instance = null;
		}
	}

	/**
	 * Returns false instead of throwing when the window cannot be added, for example without
	 * overlay permission.
	 */
	private static Boolean addOverlayView(WindowManager windowManager, View view) {
		final WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
			(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY),
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
			PixelFormat.OPAQUE
		);

		windowParams.gravity = 65;

		try {
			windowManager.addView(view, windowParams);

		} catch (Throwable ignore) {
			return false;
		}

		return true;
	}

	/**
	 * Probes the permission by really adding and removing an empty view, then stores the result
	 * under "device_info_overlay".
	 */
	public static Boolean checkOverlayPermission(Context context) {
		Boolean overlayOk = false;

		// Check if overlay view can be added
		final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		final View view = new View(context);

		if ((windowManager != null) && addOverlayView(windowManager, view)) {
			windowManager.removeView(view);
			overlayOk = true;
		}

		// Save result and return it
		SettingsStore.getInstance(context).putBoolean("device_info_overlay", overlayOk);
		return overlayOk;
	}


	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		startForeground(1003, NotificationHelper.buildNotification(
			this, getString(R.string.app_name_full), "", 0, false
		).build());
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startForeground(1003, NotificationHelper.buildNotification(
			this, getString(R.string.app_name_full), "", 0, false
		).build());

		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		settings = SettingsStore.getInstance(this);

		message = settings.getString("_overlay_message");
		locked = !settings.getString("_overlay_lock").isEmpty();
		timerSeconds = settings.getInt("_overlay_timer");

		// The countdown is capped at 30 seconds.
		if (timerSeconds > 30) {
			timerSeconds = 30;
		}

		if (locked) {
			// A locked overlay has no wait; only the password can close it.
			timerSeconds = 0;
		}

		if (OverlayService.instance == null) {
		    // First time instantiating the service, save an instance. When it's stopped
			// we have references.
			OverlayService.instance = this;
		}

		// On a repeated start the existing view is reused and refilled with the new message and
		// timer, not added a second time.
		if (overlayView == null) {
			overlayView = new LockOverlayView(this);
		} else {
			overlayView.applyState();
		}

		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (overlayView != null) {
			overlayView.removeOverlay();
			overlayView = null;
		}

		OverlayService.instance = null;
	}

	private void clearOverlayPrefs() {
		settings.remove("_overlay_start");
		settings.remove("_overlay_alarm");
		settings.remove("_overlay_lock");
		settings.remove("_overlay_message");
		settings.remove("_overlay_timer");
	}


	/**
	 * An unlocked overlay closes on any dismiss; a locked one needs a password.
	 */
	private void verifyPassword() {
		if (!locked) {
			stop();
			return;
		}

		final String password = overlayView.getPasswordField().getText().toString();
		// The field is cleared before checking, so a wrong entry is not left on screen.
		overlayView.getPasswordField().setText("");

		if (password.isEmpty()) {
			return;
		}

		// Try local then online password verification
		if (AuthManager.checkPassword(this, password)) {
			stop();

		} else {
			final HashMap<String, Object> params = new HashMap<>(1);
			params.put("password", password);

			// Tried only after the local check fails; the overlay stays until the server accepts
			// the password.
			final ApiRequest apiRequest = new ApiRequest(this, "user/sign-in/" + settings.getString("_email"), params);
			apiRequest.setSuccessCallback(() -> onPasswordVerified(apiRequest, password));
			apiRequest.send();
		}
	}

	private void onPasswordVerified(ApiRequest apiRequest, String password) {
		if (apiRequest.isSuccess()) {
			// Update local password based on API response
			AuthManager.onLoggedIn(this, password, apiRequest.getResponse());
			stop();
		}
	}


	static class LockOverlayView extends FrameLayout {

		private final OverlayService service;
		private final View contentView;
		private final Button dismissButton;
		private final EditText passwordField;

		/**
		 * Bound to the main looper so countdown ticks update the views on the UI thread.
		 */
		private final Handler handler = new Handler(Looper.getMainLooper());


		LockOverlayView(final OverlayService service) {
			super(service);

			// Inflate lock layout
			this.service = service;
			this.contentView = LockOverlayView.inflate(this.getContext(), R.layout.inflater_overlay_service, this);

			dismissButton = this.contentView.findViewById(R.id.overlay_dismiss);
			dismissButton.setOnClickListener(view -> onDismissClick(view));

			passwordField = this.contentView.findViewById(R.id.overlay_password);
			passwordField.setOnEditorActionListener((view, actionId, event) -> onPasswordAction(view, actionId, event));

			// Add overlay to the window
			if (OverlayService.addOverlayView(this.service.windowManager, this)) {
				// Lock device
				final DevicePolicyManager devicePolicyManager = (DevicePolicyManager) service.getSystemService(Context.DEVICE_POLICY_SERVICE);
				// The device is locked only when the overlay window was added and device admin is
				// active.
				if ((devicePolicyManager != null) && AdminReceiver.isAdminActive(service)) {
					//noinspection EmptyCatchBlock
					try { devicePolicyManager.lockNow(); } catch (Exception e) {}
				}

				// Fill out fields
				this.applyState();

			} else {
				// Can't add the view but tried to add it, something's up. Stop service
				OverlayService.stop();
			}
		}


		private void onDismissClick(View view) {
			service.verifyPassword();
		}

		private boolean onPasswordAction(TextView view, int actionId, KeyEvent event) {
			service.verifyPassword();
			return true;
		}

		final EditText getPasswordField() {
			return passwordField;
		}


		private void applyState() {
			// Show stored message if there is one
			if (!service.message.isEmpty()) {
				((TextView) contentView.findViewById(R.id.overlay_message)).setText(service.message);
			}

			// Hide password field if not locked
			if (!service.locked) {
				passwordField.setVisibility(View.INVISIBLE);
			} else {
				passwordField.setVisibility(View.VISIBLE);
			}

			// Setup dismiss button & countdown timer
			handler.removeCallbacks(countdownTick);
			updateCountdown();
		}

		private final Runnable countdownTick = () -> updateCountdown();

		private void updateCountdown() {
			if (service.timerSeconds > 0) {
				final String buttonText = String.format(service.getString(R.string.anti_theft_overlay_btn_wait), service.timerSeconds);

				dismissButton.setText(buttonText);
				dismissButton.setEnabled(false);

				// Counts down the service field itself, so a new start replaces the time left.
				service.timerSeconds--;
				handler.postDelayed(countdownTick, 1000);

			} else {
				dismissButton.setEnabled(true);
				if (service.locked) {
					dismissButton.setText(R.string.anti_theft_overlay_btn_unlock);
				} else {
					dismissButton.setText(R.string.anti_theft_overlay_btn_dismiss);
				}
			}
		}


		final void removeOverlay() {
			// Remove child views and detach from the window
			removeAllViews();

			//noinspection EmptyCatchBlock
			try {
				// The view may never have been attached, so failure here is ignored.
				service.windowManager.removeView(this);
			} catch (Throwable e) {}
		}
	}
}
