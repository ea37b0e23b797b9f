package com.tortelor.mobile.security;

import android.content.SharedPreferences;
import android.util.Log;

public final class BooleanFlag extends Flag<Boolean>
{
  /**
   * Reads the flag through the task runner; any failure is logged and the default returned.
   */
  public static Boolean readValue(SharedPreferences preferences, String key, Boolean defaultValue)
  {
    try
    {
      return (Boolean)TaskRunner.run(new BooleanFlagReader(preferences, key, defaultValue));
    } catch (Exception exception) {
      String message = String.valueOf(exception.getMessage());
      // The message is appended only when it is non-empty; a null message becomes "null".
      Log.w("FlagDataUtils", message.length() != 0 ? "Flag value not available, returning default: ".concat(message) : "Flag value not available, returning default: ");
    }

    return defaultValue;
  }
}
