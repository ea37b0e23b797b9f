package com.tortelor.mobile.security;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

final class LongFlagReader
  implements Callable
{
  private SharedPreferences preferences;
  private String key;
  private Long defaultValue;

  LongFlagReader(SharedPreferences preferences, String key, Long defaultValue)
  {
    this.preferences = preferences;
    this.key = key;
    this.defaultValue = defaultValue;
  }

  public final Object call()
  {
    // A null default throws when unboxed.
    return Long.valueOf(this.preferences.getLong(this.key, this.defaultValue.longValue()));
  }
}
