package com.tortelor.mobile.security;

/**
 * The kit caching the crash reporting settings; it has no background work of its own.
 */
public class SettingsCache extends Kit<Void> {

  @Override
  protected Void doInBackground() {
    return null;
  }

  @Override
  public String getVersion() {
    return "2.9.5.27";
  }

  @Override
  public String getIdentifier() {
    return "com.crashlytics.sdk.android:settings-cache";
  }
}
