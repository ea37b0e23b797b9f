package com.tortelor.mobile.security.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tortelor.mobile.security.SyncAdapter;

public final class SyncService extends Service {

	@SuppressWarnings({"CanBeFinal"})
	private static SyncAdapter syncAdapter;

	private static final Object lock = new Object();


	@Override
	public IBinder onBind(Intent intent) {
		// Valid only after onCreate has built the adapter.
		return SyncService.syncAdapter.getSyncAdapterBinder();
	}

	@Override
	public void onCreate() {
		// Synchronize stub to retrieve binder
		synchronized (SyncService.lock) {
			if (SyncService.syncAdapter == null) {
				SyncService.syncAdapter = new SyncAdapter(this.getApplicationContext());
			}
		}
	}
}
