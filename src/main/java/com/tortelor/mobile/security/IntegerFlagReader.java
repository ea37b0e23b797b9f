package com.tortelor.mobile.security;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

final class IntegerFlagReader
  implements Callable
{
  private SharedPreferences preferences;
  private String key;
  private Integer defaultValue;

  IntegerFlagReader(SharedPreferences preferences, String key, Integer defaultValue)
  {
    this.preferences = preferences;
    this.key = key;
    this.defaultValue = defaultValue;
  }

  public final Object call()
  {
    // A null default throws on unboxing, which the caller catches.
    return Integer.valueOf(this.preferences.getInt(this.key, this.defaultValue.intValue()));
  }
}
