package com.tortelor.mobile.security;

/**
 * The kit keeping the crash reports; it has no background work of its own.
 */
public class ReportStore extends Kit<Void> {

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
    return "com.crashlytics.sdk.android:report-store";
  }
}
