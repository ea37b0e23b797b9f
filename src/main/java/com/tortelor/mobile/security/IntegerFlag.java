package com.tortelor.mobile.security;

import android.content.SharedPreferences;
import android.util.Log;

public final class IntegerFlag extends Flag<Integer>
{
  /**
   * Any exception while reading yields the default after a warning.
   */
  public static Integer readValue(SharedPreferences preferences, String key, Integer defaultValue)
  {
    try
    {
      return (Integer)TaskRunner.run(new IntegerFlagReader(preferences, key, defaultValue));
    } catch (Exception exception) {
      String message = String.valueOf(exception.getMessage());
      Log.w("FlagDataUtils", message.length() != 0 ? "Flag value not available, returning default: ".concat(message) : "Flag value not available, returning default: ");
    }

    return defaultValue;
  }
}
