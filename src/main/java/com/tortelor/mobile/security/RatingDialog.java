/*
 * Shows a rating prompt every tenth session once a week has passed since first run, sending the
 * user to the store listing or to a feedback form depending on the stars chosen. show defers to
 * shouldShow, which counts sessions in SettingsStore. Any rating, a submitted feedback or the
 * never button sets the flag that stops all later prompts. Instances come only from Builder, whose
 * optional listener receives submitted feedback on a background thread.
 */
package com.tortelor.mobile.security;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.tortelor.mobile.security.receivers.ConnectivityReceiver;
import com.tortelor.mobile.security.services.AntivirusService;
import com.google.android.material.textfield.TextInputEditText;

/** This class shows a dialog for rating the application with a rating bar and a feedback form.
 */
public final class RatingDialog extends BaseDialog implements View.OnClickListener {

  private final Context appContext;
  private final SettingsStore prefs;
  private final Builder builder;

  // ui references
  private LinearLayout ratingLayout;
  private LinearLayout feedbackLayout;
  private Button neverButton;
  private Button laterButton;
  private Button submitButton;
  private Button cancelButton;
  private RatingBar ratingBar;
  private TextInputEditText feedbackInput;

  // state
  private int rating = 0;

  /**
   * If no activity can open the store link, the exception is ignored and nothing opens.
   */
  private static void openStore(Context context) {
    final Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
    try {
      context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    } catch (Exception e) {
      // ignore, no store activity available
    }
  }

  private RatingDialog(final Context context, final Builder builder) {
    super(context);
    this.appContext = context;
    this.prefs = SettingsStore.getInstance(context);
    this.builder = builder;
  }

  @Override
  protected void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // hide the dialog title
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.dialog_rating);
    ratingLayout = findViewById(R.id.dialog_rating_rating_layout);
    feedbackLayout = findViewById(R.id.dialog_rating_feedback_layout);
    neverButton = findViewById(R.id.dialog_rating_btn_never);
    laterButton = findViewById(R.id.dialog_rating_btn_later);
    submitButton = findViewById(R.id.dialog_rating_btn_feedback_submit);
    cancelButton = findViewById(R.id.dialog_rating_btn_feedback_cancel);
    ratingBar = findViewById(R.id.dialog_rating_rating_bar);
    feedbackInput = findViewById(R.id.dialog_rating_input_feedback);
    setupListeners();
  }

  private void setupListeners() {
    // resolve the accent color of the theme
    TypedValue typedValue = new TypedValue();
    appContext.getTheme().resolveAttribute(R.attr.colorAccent, typedValue, true);
    neverButton.setOnClickListener(this);
    laterButton.setOnClickListener(this);
    submitButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    // Five stars opens the store and closes; fewer switches to the feedback form and keeps the
    // truncated rating, so 4.5 stars becomes 4 and shows the form. Either way the never flag is
    // set.
    ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
      this.rating = (int) ratingBar.getRating();
      if (this.rating >= 5) {
        openStore(appContext);
        dismissSafely();
      } else {
        showFeedbackForm();
      }
      markNeverShow();
    });
  }

  @Override
  public void onClick(final View v) {
    switch (v.getId()) {
      case R.id.dialog_rating_btn_feedback_submit: {
        // Null or whitespace-only text leaves the form open and submits nothing.
        if (feedbackInput.getText() == null) {
          return;
        }
        final String feedback = feedbackInput.getText().toString().trim();
        if (feedback.isEmpty()) {
          return;
        }
        dismissSafely();
        markNeverShow();
        if (builder.listener != null) {
          // Without a listener the text is dropped, though the dialog still closes and is marked
          // never to show.
          new Thread(() -> submitFeedback(feedback)).start();
        }
      }
      break;

      case R.id.dialog_rating_btn_never: {
        dismissSafely();
        markNeverShow();
      }
        break;

      case R.id.dialog_rating_btn_later: {
        // Later only closes; the session counter was reset when the dialog was shown, so it can
        // return after ten more sessions.
        dismissSafely();
      }
        break;

      case R.id.dialog_rating_btn_feedback_cancel: {
        dismissSafely();
      }
        break;

      default:
        break;
    }
  }

  private void submitFeedback(final String feedback) {
    builder.listener.onFormSubmitted(rating, feedback);
  }

  private void showFeedbackForm() {
    ratingLayout.setVisibility(View.GONE);
    feedbackLayout.setVisibility(View.VISIBLE);
    feedbackInput.requestFocus();
  }

  @Override
  public void show() {
    if (shouldShow()) {
      super.show();
    }
  }

  private boolean shouldShow() {
    // never show again once the user opted out
    if (prefs.getBoolean("_rating_never")) {
      return false;
    }
    // The count is stored before the date, network and service checks, so every call after the
    // opt-out check counts as a session even when the dialog stays hidden.
    int count = prefs.getInt("_rating_session") + 1;
    prefs.putInt("_rating_session", count);
    long firstRun = prefs.getLong("_first_run");
    // 1000 × 60 × 60 × 24 × 7 = 604,800,000 ms, one week after the stored first run.
    long showAt = firstRun + (1000L * 60L * 60L * 24L * 7L);
    // only show after one week
    if (System.currentTimeMillis() < showAt) {
      return false;
    }
    if (!ConnectivityReceiver.isConnected(appContext, false)) {
      // only when online
      return false;
    }
    if (AntivirusService.isRunning()) {
      // not while the antivirus service is running
      return false;
    }
    // show dialog every tenth session
    if (10 > count) {
      return false;
    }
    // Removing the counter restarts the count, so the tenth session after this one can show the
    // dialog again.
    prefs.remove("_rating_session");
    return true;
  }

  private void markNeverShow() {
    prefs.putBoolean("_rating_never", true);
  }

  private void dismissSafely() {
    // Returns when not showing, and anything thrown by dismiss is ignored, so callbacks can close
    // the dialog without checking its state.
    if (!isShowing()) {
      return;
    }
    try {
      dismiss();
    } catch (final Throwable e) {
      // ignore
    }
  }

  /**
   * build hands this builder to the dialog, which reads listener only at submit time, so a
   * listener set after build still takes effect.
   */
  public static class Builder {

    private FeedbackListener listener;
    private final Context context;

    public Builder(final Context context) {
      this.context = context;
    }

    public Builder setListener(final FeedbackListener listener) {
      this.listener = listener;
      return this;
    }

    public RatingDialog build() {
      return new RatingDialog(context, this);
    }

    /** Listener to be invoked when the feedback form is submitted with a rating less than 5 stars.
     */
    public interface FeedbackListener {

      /** This method is called on a separate thread as to not block the UI thread.
       *
       * @param rating The rating given by the user.
       * @param feedback Comments provided by the user.
       */
      void onFormSubmitted(final int rating, final String feedback);
    }
  }
}
