package com.tortelor.mobile.security;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lifecycle callbacks a fragment forwards to its delegate, one per fragment event.
 */
public abstract interface LifecycleDelegate
{
  public abstract void onCreate(Bundle bundle);
  
  public abstract View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle);
  
  public abstract void onDestroy();
  
  public abstract void onDestroyView();
  
  /**
   * Receives the inflation attributes and the saved state as separate bundles.
   */
  public abstract void onInflate(Activity activity, Bundle attributes, Bundle savedInstanceState);
  
  public abstract void onLowMemory();
  
  public abstract void onPause();
  
  public abstract void onResume();
  
  public abstract void onSaveInstanceState(Bundle bundle);
  
  public abstract void onStart();
  
  public abstract void onStop();
}
