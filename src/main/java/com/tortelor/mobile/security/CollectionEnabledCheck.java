package com.tortelor.mobile.security;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crashlytics.android.CrashlyticsInitProvider;

/** Checks the manifest meta-data flag firebase_crashlytics_collection_enabled;
 * collection is enabled unless the flag is set to false.
 */
public class CollectionEnabledCheck implements CrashlyticsInitProvider.a {
  /**
   * Collection stays on when the bundle is missing, the flag is absent or the package lookup
   * fails; only an explicit false turns it off.
   */
  @Override
  public boolean a(Context context) {
    // check if collection enable exists in the manifest and is set to true
    try {
      final String packageName = context.getPackageName();
      final ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      Bundle bundle = ai.metaData;
      return bundle == null || bundle.getBoolean("firebase_crashlytics_collection_enabled", true);
    } catch (PackageManager.NameNotFoundException nne) {
      return true;
    }
  }
}
