/*
 * Stores the application context obtained from a supplied context, checking both the argument and
 * the derived context against null.
 */
package com.tortelor.mobile.security;

import android.content.Context;

public final class AppContextHolder {
    final Context appContext;

    public AppContextHolder(Context context) {
        Checks.checkNotNull(context);
        Context applicationContext = context.getApplicationContext();
        Checks.checkNotNull(applicationContext);
        this.appContext = applicationContext;
    }
}
