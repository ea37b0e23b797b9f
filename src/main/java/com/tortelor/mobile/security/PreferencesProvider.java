package com.tortelor.mobile.security;

import android.content.Context;

import java.util.concurrent.Callable;

final class PreferencesProvider
  implements Callable
{
  private Context context;

  PreferencesProvider(Context context)
  {
    this.context = context;
  }

  public final Object call()
  {
    return this.context.getSharedPreferences("google_sdk_flags", Context.MODE_PRIVATE);
  }
}
