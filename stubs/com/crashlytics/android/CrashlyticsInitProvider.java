package com.crashlytics.android;

import android.content.Context;

/**
 * Stand-in for the crash reporting SDK's start-up provider: only its strategy interface, which
 * tells whether crash data may be collected for a context.
 */
public class CrashlyticsInitProvider {

  public interface a {
    boolean a(Context context);
  }
}
