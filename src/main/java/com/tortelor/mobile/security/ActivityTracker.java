package com.tortelor.mobile.security;

import android.util.Log;

/**
 * The event tracker kit: records each event under its name to the log.
 */
public class ActivityTracker extends Kit<Void> {

  private static final String TAG = "ActivityTracker";
  private static ActivityTracker instance;

  public static synchronized ActivityTracker getInstance() {
    if (instance == null) {
      instance = new ActivityTracker();
    }
    return instance;
  }

  public void logRegistered(RegisteredEvent event) {
    track(event);
  }

  public void logLoggedIn(LoggedInEvent event) {
    track(event);
  }

  public void track(AnalyticsEvent event) {
    Log.i(TAG, "Event: " + event.getEventName());
  }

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
    return "com.crashlytics.sdk.android:activity-tracker";
  }
}
