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
      Integer integer = (Integer)TaskRunner.run(new IntegerFlagReader(preferences, key, defaultValue));
      return (Integer) integer;
    } catch (Exception exception) {
      String str = String.valueOf(exception.getMessage());
      Log.w("FlagDataUtils", str.length() != 0 ? "Flag value not available, returning default: ".concat(str) : new String("Flag value not available, returning default: "));
    }

    return defaultValue;
  }
}
