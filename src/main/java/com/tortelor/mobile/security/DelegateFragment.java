package com.tortelor.mobile.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

/**
 * Forwards fragment lifecycle calls to a delegate that may be created later, queueing calls until
 * it exists.
 */
public abstract class DelegateFragment<T extends LifecycleDelegate>
{
  T delegate;

  private final DelegateCallback<T> delegateCallback = new DelegateCreatedCallback(this);

  LinkedList<PendingAction> pendingActions;

  Bundle savedState;
	
  /**
   * With a delegate present the action runs at once; otherwise it is queued, the bundle is merged
   * into the saved state, and creation is requested again.
   */
  private final void queueAction(Bundle bundle, PendingAction pendingAction) {
    if (this.delegate != null) {
      pendingAction.execute(delegate);
    } else {
      if (this.pendingActions == null) {
        this.pendingActions = new LinkedList<>();
      }
      this.pendingActions.add(pendingAction);
      if (bundle != null) {
        // The first bundle is cloned so later merges do not alter the caller's bundle.
        if (this.savedState == null)
          this.savedState = ((Bundle)bundle.clone());
        else {
          this.savedState.putAll(bundle);
        }
      }
        // Runs on every queued call while no delegate exists, so the callback may be asked for
        // more than once.
        createDelegate(delegateCallback);
    }
   }
	
  // Drops queued actions whose lifecycle level is at or above the given one
  private final void unwindPendingActions(int level)
  {
    while ((!this.pendingActions.isEmpty()) && (this.pendingActions.getLast().getLevel() >= level)) this.pendingActions.removeLast();
  }

  /**
   * The returned frame is always the same container; the delegate's view is added to it when the
   * create-view action runs.
   */
  public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    FrameLayout frameLayout = new FrameLayout(layoutInflater.getContext());
    queueAction(bundle, new CreateViewAction(this, frameLayout, layoutInflater, viewGroup, bundle));
    // Checked after queueing because the action may have run immediately and set the delegate.
    if (this.delegate == null) {
      showUnavailableMessage(frameLayout);
    }
    return frameLayout;
  }
  
  public final T getDelegate()
  {
    return this.delegate;
  }


  public final void onInflate(Activity activity, Bundle attributes, Bundle savedInstanceState) {
    queueAction(savedInstanceState, new InflateAction(this, activity, attributes, savedInstanceState));
  }

  public final void onCreate(Bundle bundle) {
    queueAction(bundle, new CreateAction(this, bundle));
  }
	
  /**
   * Shows the availability error text, plus a button only when a resolution intent exists.
   */
  protected void showUnavailableMessage(FrameLayout frameLayout)
  {
    AvailabilityChecker availabilityChecker = PlayServicesChecker.getAvailabilityChecker();
    Context context = frameLayout.getContext();
    int status = availabilityChecker.getAvailabilityStatus(context);
    String errorString = ErrorStrings.getErrorMessage(context, status);
    String resolution = ErrorStrings.getErrorButtonText(context, status);
    LinearLayout linearLayout = new LinearLayout(frameLayout.getContext());
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    linearLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    frameLayout.addView(linearLayout);
    TextView textView = new TextView(frameLayout.getContext());
    textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    textView.setText(errorString);
    linearLayout.addView(textView);
    Intent resolutionIntent = AvailabilityChecker.getErrorResolutionIntent(context, status, null);
    if (resolutionIntent != null) {
      Button button = new Button(context);
      button.setId(android.R.id.button1);
      button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      button.setText(resolution);
      linearLayout.addView(button);
      button.setOnClickListener(new ResolutionClickListener(context, resolutionIntent));
    }
  }

  protected abstract void createDelegate(DelegateCallback<T> callback);
  
  public final void onStart() {
    queueAction(null, new StartAction(this));
  }

  /**
   * Without a delegate, the merged pending state is written back so it survives a restart.
   */
  public final void onSaveInstanceState(Bundle bundle) {
    if (this.delegate != null) {
      this.delegate.onSaveInstanceState(bundle);
    } else if (this.savedState != null)
      bundle.putAll(this.savedState);
  }
  
  public final void onResume()
  {
    queueAction(null, new ResumeAction(this));
  }

  /**
   * Without a delegate, pause cancels queued actions of level 5 and above, so a queued resume
   * never runs.
   */
  public final void onPause() {
    if (this.delegate != null)
      this.delegate.onPause();
    else
      unwindPendingActions(5);
  }

  /**
   * Stop cancels level 4 and above, such as a queued start.
   */
  public final void onStop() {
    if (this.delegate != null)
      this.delegate.onStop();
    else
      unwindPendingActions(4);
  }

  /**
   * Destroying the view cancels level 2 and above, including the queued create-view.
   */
  public final void onDestroyView() {
    if (this.delegate != null)
      this.delegate.onDestroyView();
    else
      unwindPendingActions(2);
  }

  /**
   * Destroy cancels level 1 and above, emptying the queue of lifecycle actions.
   */
  public final void onDestroy() {
    if (this.delegate != null)
      this.delegate.onDestroy();
    else
      unwindPendingActions(1);
  }

  /**
   * Low memory is dropped, not queued, when no delegate exists.
   */
  public final void onLowMemory() {
    if (this.delegate != null)
      this.delegate.onLowMemory();
  }
}
