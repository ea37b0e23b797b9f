package com.tortelor.mobile.security;

import android.content.Context;

import androidx.appcompat.app.AppCompatDialog;

/** Base of the app's own dialogs: an AppCompat dialog in the theme of its context.
 */
public class BaseDialog extends AppCompatDialog {

  public BaseDialog(final Context context) {
    super(context);
  }
}
