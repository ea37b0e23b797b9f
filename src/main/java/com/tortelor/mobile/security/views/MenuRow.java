/*
 * Builds a menu entry on a ConstraintLayout with an icon, a title, an optional info line and an
 * optional status icon, all inflated from a layout. A ConstraintSet cloned once after inflation is
 * the shared layout state: setInfo and setStatus edit it, attach or detach the info or status
 * child, then reapply it so the title takes the freed space. The cached info and status fields let
 * both setters return early when the value has not changed. The constructor reads icon, title and
 * info from styled attributes and picks the initial status from whether the row is clickable.
 */
package com.tortelor.mobile.security.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.tortelor.mobile.security.FontHelper;
import com.tortelor.mobile.security.R;
import com.tortelor.mobile.security.StatusIndicator;

public final class MenuRow extends ConstraintLayout {
    /**
     * Edits accumulate across setInfo and setStatus calls; each call reapplies the whole set, not
     * only its own change.
     */
    private final ConstraintSet constraintSet = new ConstraintSet();
    private final ImageView iconView;
    private final ImageView statusView;
    private final TextView titleView;
    private final TextView infoView;
    /**
     * Starts as null so the first setInfo, even with an empty string, always runs and sets up the
     * constraints.
     */
    private String info = null;
    /**
     * A value the constructor never passes (it uses 0 or -1), so its first setStatus call is never
     * skipped.
     */
    private int status = -10;

    public MenuRow(Context context) {
        this(context, null);
    }

    public MenuRow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * defStyleRes is dropped and the call goes through the three-argument constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MenuRow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    public MenuRow(Context context, AttributeSet attrs, int defStyleAttr) {
        // The defStyleAttr argument is not used; the row always styles itself from
        // attr_MenuRowStyle.
        super(context, attrs, R.attr.attr_MenuRowStyle);
        FontHelper.inflateWithFonts(R.layout.view_menu_row, this, true);
        // Cloning must follow inflation so the set holds the constraints of the inflated children.
        constraintSet.clone(this);
        iconView = findViewById(R.id.menu_row_icon);
        titleView = findViewById(R.id.menu_row_title);
        infoView = findViewById(R.id.menu_row_info);
        statusView = findViewById(R.id.menu_row_status);

        // MenuRowNumber reads the same styleable.
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuRow, R.attr.attr_MenuRowStyle, 0);
        Drawable d = ta.getDrawable(R.styleable.MenuRow_menuIcon);
        if (d != null) {
            iconView.setImageDrawable(d);
        }

        final int title = ta.getResourceId(R.styleable.MenuRow_menuTitle,0);
        // A resource id of 0 means the attribute was not given, leaving the layout's own title
        // text.
        if (title > 0) {
            titleView.setText(title);
        }

        final int resId = ta.getResourceId(R.styleable.MenuRow_menuInfo, 0);
        // With no menuInfo attribute this receives 0, which becomes an empty string and removes
        // the info line.
        setInfo(resId);
        ta.recycle();

        // isClickable reflects the clickable attribute the View constructor already read;
        // clickable rows start at status 0, others at -1, and StatusIndicator.getStatusIcon
        // decides which icon, if any, each shows.
        if (isClickable()) {
            setStatus(0);
        } else {
            setStatus(-1);
        }
    }

    public final String getTitle() {
        return titleView.getText().toString();
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Appends three spaces and the upper-cased premium label, then styles only the appended part:
     * colored, bold and at 0.8 size. For "Scan" (4 characters) all three spans run from index 4 to
     * the end.
     */
    public final void setPremiumTitle(final String title) {
        Spannable text = new SpannableString(title +
                "   " +
                getContext().getString(R.string.subscription_premium).toUpperCase());
        text.setSpan(
                new ForegroundColorSpan(
                        ResourcesCompat.getColor(
                                getResources(),
                                R.color.colorStatusError,
                                null)),
                title.length(),
                text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), title.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new RelativeSizeSpan(0.8f), title.length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(text);
    }

    private void setInfo(final int res) {
        // Resource id 0 maps to the empty string, which hides the info line.
        setInfo(res==0 ? "" : getContext().getString(res));
    }

    /**
     * subTitle must not be null, because the equality check calls a method on it; an unchanged
     * value returns before any layout work.
     */
    public final void setInfo(final String subTitle) {
        if (subTitle.equals(info)) {
            return;
        }
        info = subTitle;
        if (info.isEmpty()) {
            // With no info, the title's bottom is pinned to the parent's bottom and the info view
            // is removed from the layout.
            constraintSet.connect(titleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            setViewAttached(infoView, false);
        } else {
            // With info, the title's bottom constraint is cleared, leaving its vertical placement
            // to the remaining constraints and the re-attached info view.
            constraintSet.clear(titleView.getId(), ConstraintSet.BOTTOM);
            setViewAttached(infoView, true);
        }
        // Applied after the attach or detach, so the constraints match the children that are
        // present.
        constraintSet.applyTo(this);
        infoView.setText(subTitle);
    }

    public final void setBitmap(final Bitmap bitmap) {
        // Wraps the bitmap in a circular drawable, so every bitmap icon is cropped to a circle.
        final RoundedBitmapDrawable c = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        c.setCircular(true);
        iconView.setImageDrawable(c);
    }

    public final void setDrawable(final Drawable drawable) {
        // Only BitmapDrawable icons take the circular crop; any other drawable, including null, is
        // set unchanged.
        if (drawable instanceof BitmapDrawable) {
            setBitmap(((BitmapDrawable) drawable).getBitmap());
        } else {
            iconView.setImageDrawable(drawable);
        }
    }

    public final void setImageResource(final int resId) {
        iconView.setImageResource(resId);
    }

    public final void setStatusFromFlag(final Boolean flag, final int status) {
        // flag is unboxed, so a null flag throws; true forces status 1 and ignores the status
        // argument.
        if (flag) {
            setStatus(1);
        } else {
            setStatus(status);
        }
    }

    private void setViewAttached(View view, boolean attached) {
        if (attached) {
            // The child's presence is checked by id, so a view is never added twice or removed
            // when it is already gone; the field keeps the detached view so it can be re-added
            // later.
            if (findViewById(view.getId()) == null) {
                addView(view);
            }
        } else {
            if (findViewById(view.getId()) != null) {
                removeView(view);
            }
        }
    }

    public final void setStatus(final int status) {
        if (status == this.status) {
            return;
        }
        this.status = status;
        // A null icon means the status hides its indicator.
        Drawable drawable = StatusIndicator.getStatusIcon(getContext(), status);
        if (drawable != null) {
            setViewAttached(statusView, true);
            // The title and info end at the status icon's start so their text does not run under
            // it.
            constraintSet.connect(titleView.getId(),ConstraintSet.END,statusView.getId(),ConstraintSet.START);
            constraintSet.connect(infoView.getId(),ConstraintSet.END,statusView.getId(),ConstraintSet.START);
            statusView.setImageDrawable(drawable);
        } else {
            // Without an icon, the title and info stretch to the parent's end before the status
            // view is removed.
            constraintSet.connect(titleView.getId(),ConstraintSet.END,ConstraintSet.PARENT_ID,ConstraintSet.END);
            constraintSet.connect(infoView.getId(),ConstraintSet.END,ConstraintSet.PARENT_ID,ConstraintSet.END);
            setViewAttached(statusView, false);
        }
        constraintSet.applyTo(this);
    }
}
