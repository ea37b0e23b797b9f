/*
 * Builds a menu row like MenuRow, with an icon, a title and an optional info line, but with a
 * number text where MenuRow shows a status icon. As in MenuRow, the ConstraintSet cloned after
 * inflation is edited and reapplied by setInfo, which attaches or detaches the info view and skips
 * unchanged values using the cached info field. The number also controls clickability: only a
 * positive count makes the row clickable. setStatus only recolors the number, so the number view
 * always stays in the layout.
 */
package com.tortelor.mobile.security.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.tortelor.mobile.security.FontHelper;
import com.tortelor.mobile.security.R;
import com.tortelor.mobile.security.StatusIndicator;

import java.util.Locale;

public final class MenuRowNumber extends ConstraintLayout {
    private final ConstraintSet constraintSet = new ConstraintSet();
    private final ImageView iconView;
    private final TextView numberView;
    private final TextView titleView;
    private final TextView infoView;
    /**
     * Starts as null so the constructor's setInfo call is never skipped.
     */
    private String info = null;

    public MenuRowNumber(Context context) {
        this(context, null);
    }

    public MenuRowNumber(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MenuRowNumber(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    public MenuRowNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        // The defStyleAttr argument is not used; the style always comes from attr_MenuRowStyle.
        super(context, attrs, R.attr.attr_MenuRowStyle);
        FontHelper.inflateWithFonts(R.layout.view_menu_number, this, true);
        // Must follow inflation so the set holds the children's constraints.
        constraintSet.clone(this);
        iconView = findViewById(R.id.menu_number_icon);
        titleView = findViewById(R.id.menu_number_title);
        infoView = findViewById(R.id.menu_number_info);
        numberView = findViewById(R.id.menu_number_status);

        // Uses MenuRow's styleable.
        final TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MenuRow, R.attr.attr_MenuRowStyle, 0);
        Drawable d = ta.getDrawable(R.styleable.MenuRow_menuIcon);
        if (d != null) {
            iconView.setImageDrawable(d);
        }

        final int title = ta.getResourceId(R.styleable.MenuRow_menuTitle,0);
        if (title > 0) {
            titleView.setText(title);
        }

        final int resId = ta.getResourceId(R.styleable.MenuRow_menuInfo, 0);
        // An absent menuInfo attribute gives 0, which becomes an empty string and detaches the
        // info view.
        setInfo(resId);
        ta.recycle();
        // Shows "0" and makes the row non-clickable, overriding any clickable attribute.
        setNumber(0);
    }

    public final String getTitle() {
        return titleView.getText().toString();
    }

    public final void setTitle(String title) {
        titleView.setText(title);
    }

    private void setInfo(final int res) {
        // Resource id 0 becomes the empty string.
        setInfo(res==0 ? "" : getContext().getString(res));
    }

    /**
     * subTitle must not be null; an empty value pins the title to the parent's bottom and removes
     * the info line, while a non-empty value clears that constraint and re-attaches the info view.
     */
    public final void setInfo(final String subTitle) {
        if (subTitle.equals(info)) {
            return;
        }
        info = subTitle;
        if (info.isEmpty()) {
            constraintSet.connect(titleView.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
            setViewAttached(infoView, false);
        } else {
            constraintSet.clear(titleView.getId(), ConstraintSet.BOTTOM);
            setViewAttached(infoView, true);
        }
        constraintSet.applyTo(this);
        infoView.setText(subTitle);
    }

    public final void setBitmap(final Bitmap bitmap) {
        final RoundedBitmapDrawable c = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
        c.setCircular(true);
        iconView.setImageDrawable(c);
    }

    public final void setDrawable(final Drawable drawable) {
        // Bitmap drawables get the circular crop of setBitmap; others, including null, are set
        // unchanged.
        if (drawable instanceof BitmapDrawable) {
            setBitmap(((BitmapDrawable) drawable).getBitmap());
        } else {
            iconView.setImageDrawable(drawable);
        }
    }

    public final void setImageResource(final int resId) {
        iconView.setImageResource(resId);
    }

    public final void setNumber(final int number) {
        // Formatting uses the default locale, so the digits follow that locale's numerals.
        numberView.setText(String.format(Locale.getDefault(), "%d", number));
        // For example, 3 makes the row clickable, while 0 or a negative number makes it
        // non-clickable.
        setClickable(number>0);
    }

    private void setViewAttached(View view, boolean attached) {
        if (attached) {
            // The check by id keeps addView from receiving a child that is already attached and
            // removeView from receiving one that is already gone.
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
        // This is not cached and not compared with the previous value; each call recolors the
        // number.
        numberView.setTextColor(StatusIndicator.getStatusColor(getContext(), status));
    }
}
