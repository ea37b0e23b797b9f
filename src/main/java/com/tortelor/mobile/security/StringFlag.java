package com.tortelor.mobile.security;

import android.content.SharedPreferences;
import android.util.Log;

public final class StringFlag extends Flag<String>
{
  /**
   * Failures while reading are logged; the default is returned.
   */
  public static String readValue(SharedPreferences preferences, String key, String defaultValue)
  {
    try
    {
      return (String)TaskRunner.run(new StringFlagReader(preferences, key, defaultValue));
    } catch (Exception exception) {
      String message = String.valueOf(exception.getMessage());
      Log.w("FlagDataUtils", message.length() != 0 ? "Flag value not available, returning default: ".concat(message) : "Flag value not available, returning default: ");
    }
    return defaultValue;
  }
}
