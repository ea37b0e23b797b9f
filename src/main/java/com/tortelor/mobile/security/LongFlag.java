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
      return (Long)TaskRunner.run(new LongFlagReader(preferences, key, defaultValue));
    } catch (Exception exception) {
      String message = String.valueOf(exception.getMessage());
      Log.w("FlagDataUtils", message.length() != 0 ? "Flag value not available, returning default: ".concat(message) : "Flag value not available, returning default: ");
    }

    return defaultValue;
  }
}
