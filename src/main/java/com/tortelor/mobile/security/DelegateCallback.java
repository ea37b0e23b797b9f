package com.tortelor.mobile.security;

/**
 * Told once the lifecycle delegate has been built.
 */
public abstract interface DelegateCallback<T extends LifecycleDelegate>
{
  void onDelegateCreated(T delegate);
}
