/*
 * Starts the notification service when the sync adapter is constructed and the settings store
 * reports the app as registered.
 */
package com.tortelor.mobile.security;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import com.tortelor.mobile.security.services.NotificationService;

public final class SyncAdapter extends AbstractThreadedSyncAdapter {

    public SyncAdapter(Context context) {
        // true is AbstractThreadedSyncAdapter's autoInitialize flag.
        super(context, true);
        if (SettingsStore.getInstance(context).isRegistered()) {
            NotificationService.launchService(context);
        }
    }

    @Override
    public final void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
    }
}
