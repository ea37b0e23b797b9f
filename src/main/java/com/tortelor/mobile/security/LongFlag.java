package com.tortelor.mobile.security;

import android.content.SharedPreferences;
import android.util.Log;

public final class LongFlag extends Flag<Long>
{
  /**
   * Failures are logged and the default value returned.
   */
  public static Long readValue(SharedPreferences preferences, String key, Long defaultValue)
  {
    try
    {
      Long long1 = (Long)TaskRunner.run(new LongFlagReader(preferences, key, defaultValue));
      return (Long) long1;
    } catch (Exception exception) {
      String str = String.valueOf(exception.getMessage());
      Log.w("FlagDataUtils", str.length() != 0 ? "Flag value not available, returning default: ".concat(str) : new String("Flag value not available, returning default: "));
    }

    return defaultValue;
  }
}
