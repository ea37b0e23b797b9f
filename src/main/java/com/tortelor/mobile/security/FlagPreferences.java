package com.tortelor.mobile.security;

import android.content.Context;
import android.content.SharedPreferences;

public final class FlagPreferences
{
  private static SharedPreferences preferences;

  /**
   * Loads the preference file once and caches it for the whole process.
   */
  public static SharedPreferences getPreferences(Context context) throws Exception
  {
    // Locks on the interface class so concurrent callers create it only once.
    synchronized (SharedPreferences.class)
    {
      if (preferences == null) {
        preferences = (SharedPreferences)TaskRunner.run(new PreferencesProvider(context));
      }
      return preferences;
    }
  }
}
