package com.tortelor.mobile.security;

/**
 * A deferred lifecycle call; its level orders it so later teardown can cancel it.
 */
interface PendingAction
{
  void execute(LifecycleDelegate lifecycleDelegate);
  /**
   * Higher levels belong to later lifecycle stages.
   */
  int getLevel();
}
