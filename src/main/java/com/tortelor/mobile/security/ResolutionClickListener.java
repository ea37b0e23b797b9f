package com.tortelor.mobile.security;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

/**
 * Opens the intent that resolves the Google Play services problem.
 */
final class ResolutionClickListener implements View.OnClickListener {
    private final Context context;
    private final Intent intent;

    ResolutionClickListener(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void onClick(View view) {
        try {
            this.context.startActivity(this.intent);
        } catch (ActivityNotFoundException e) {
            Log.e("DelegateFragment", "Failed to start resolution intent", e);
        }
    }
}
