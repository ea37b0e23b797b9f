package com.tortelor.mobile.security;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

final class StringFlagReader
  implements Callable
{
  private SharedPreferences preferences;
  private String key;
  private String defaultValue;

  StringFlagReader(SharedPreferences preferences, String key, String defaultValue)
  {
    this.preferences = preferences;
    this.key = key;
    this.defaultValue = defaultValue;
  }

  public final Object call()
  {
    // Null defaults are allowed and passed through.
    return this.preferences.getString(this.key, this.defaultValue);
  }
}
