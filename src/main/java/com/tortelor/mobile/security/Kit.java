package com.tortelor.mobile.security;

/**
 * A component of the crash reporting bundle: its version, identifier and background work.
 */
public abstract class Kit<Result> {

  public abstract String getVersion();

  public abstract String getIdentifier();

  protected abstract Result doInBackground();
}
