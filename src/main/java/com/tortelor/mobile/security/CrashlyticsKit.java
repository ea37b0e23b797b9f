/*
 * Groups three component kits into one kit that reports them as its dependencies and does no
 * background work of its own. The no-argument constructor builds fresh components, while the
 * package-private one takes given instances.
 */
package com.tortelor.mobile.security;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Kit group bundling the crash reporting components.
 */
public class CrashlyticsKit extends Kit<Void> implements KitGroup {

  public final ActivityTracker core;
  public final ReportStore reports;
  public final SettingsCache settings;

  public final Collection<? extends Kit> kits;

  public CrashlyticsKit() {
    this(new ActivityTracker(), new ReportStore(), new SettingsCache());
  }

  CrashlyticsKit(final ActivityTracker core,
                 final ReportStore reports,
                 final SettingsCache settings) {
    this.core = core;
    this.reports = reports;
    this.settings = settings;
    // The dependency list is fixed at construction and wrapped read-only, so getDependencies
    // always returns these three kits in this order.
    this.kits = Collections.unmodifiableCollection(Arrays.asList(new Kit[]{core, reports, settings}));
  }

  @Override
  public Collection<? extends Kit> getDependencies() {
    return kits;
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
    return "com.crashlytics.sdk.android:crashlytics";
  }
}
