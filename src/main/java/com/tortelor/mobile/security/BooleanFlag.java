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
      Boolean boolean1 = (Boolean)TaskRunner.run(new BooleanFlagReader(preferences, key, defaultValue));
      return (Boolean) boolean1;
    } catch (Exception exception) {
      String str = String.valueOf(exception.getMessage());
      // The message is appended only when it is non-empty; a null message becomes "null".
      Log.w("FlagDataUtils", str.length() != 0 ? "Flag value not available, returning default: ".concat(str) : new String("Flag value not available, returning default: "));
    }

    return defaultValue;
  }
}
