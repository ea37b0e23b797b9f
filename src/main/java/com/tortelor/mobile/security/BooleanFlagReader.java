package com.tortelor.mobile.security;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Reads a boolean preference, falling back to the given default.
 */
final class BooleanFlagReader
  implements Callable
{
  private SharedPreferences preferences;
  private String key;
  private Boolean defaultValue;

  BooleanFlagReader(SharedPreferences preferences, String key, Boolean defaultValue)
  {
    this.preferences = preferences;
    this.key = key;
    this.defaultValue = defaultValue;
  }

  public final Object call()
  {
    // The default is unboxed, so a null default throws here and the caller falls back.
    return Boolean.valueOf(this.preferences.getBoolean(this.key, this.defaultValue.booleanValue()));
  }
}
