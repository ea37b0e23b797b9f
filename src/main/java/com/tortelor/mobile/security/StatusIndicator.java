package com.tortelor.mobile.security;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

/** A status code with its label: -1 none, 0 neutral/off, 1 good, 2 warning, 3 problem. */
public final class StatusIndicator {

    private final int status;
    private final String label;

    public StatusIndicator(int status, String label) {
        this.status = status;
        this.label = label;
    }

    public int getStatus() {
        return status;
    }

    public String getLabel() {
        return label;
    }

    /** Shows this status' icon in the view, hiding the view for a status without one. */
    public void applyTo(ImageView view) {
        final Drawable icon = getStatusIcon(view.getContext(), status);
        view.setImageDrawable(icon);
        view.setVisibility(icon == null ? View.GONE : View.VISIBLE);
    }

    /** The status icon; null for -1 (no status). */
    public static Drawable getStatusIcon(Context context, int status) {
        final int iconRes;
        switch (status) {
            case -1:
                return null;
            case 1:
                iconRes = R.drawable.ic_status_good;
                break;
            case 2:
                iconRes = R.drawable.ic_status_warning;
                break;
            case 3:
                iconRes = R.drawable.ic_status_problem;
                break;
            default:
                iconRes = R.drawable.ic_status_neutral;
                break;
        }
        return ResourcesCompat.getDrawable(context.getResources(), iconRes, context.getTheme());
    }

    public static int getStatusColor(Context context, int status) {
        final int colorRes;
        switch (status) {
            case 1:
                colorRes = R.color.colorStatusGood;
                break;
            case 2:
                colorRes = R.color.colorStatusWarning;
                break;
            case 3:
                colorRes = R.color.colorStatusError;
                break;
            default:
                colorRes = R.color.colorStatusNeutral;
                break;
        }
        return ResourcesCompat.getColor(context.getResources(), colorRes, null);
    }
}
