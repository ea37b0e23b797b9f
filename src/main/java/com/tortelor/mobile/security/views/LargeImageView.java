/*
 * Shows the drawable named by the `image` attribute, decoding it at progressively finer sample
 * sizes while the view is attached. Attaching decodes at sample size 4, then each pass posts the
 * next one 50 ms later with the size halved (4, 2, 1), stopping at full resolution. Detaching
 * clears the drawable so the bitmap is no longer held. A decode that throws, including
 * OutOfMemoryError, is swallowed: the view keeps its current image and no further pass is
 * scheduled.
 */
package com.tortelor.mobile.security.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.ViewCompat;

import com.tortelor.mobile.security.R;

/**
 * Simple image loader
 * Load progressively bigger sample.
 * IMPORTANT: make sure the source drawable is an application resource
 */
public final class LargeImageView extends AppCompatImageView {

    /**
     * Read once in the constructor; 0 when the attribute is absent.
     */
    private final int imageResId;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        final TypedArray ta = ctx.getTheme().obtainStyledAttributes(attrs, R.styleable.LargeImageView, defStyle, 0);
        imageResId = ta.getResourceId(R.styleable.LargeImageView_image, 0);
        ta.recycle();
    }

    /**
     * Sample size 0 clears the image; any other value decodes at 1/inSampleSize of each dimension
     * in RGB_565, which uses 2 bytes per pixel instead of 4.
     */
    private void loadSampledImage(final int inSampleSize) {
        try {
            if (inSampleSize == 0) {
                setImageDrawable(null);
            } else {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = inSampleSize;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), imageResId, options));
                // Only a pass coarser than full size schedules another, so the chain ends after
                // the sample-size-1 decode.
                if (inSampleSize > 1) {
                    postDelayed(() -> loadNextSample(inSampleSize), 50);
                }
            }
        } catch (Exception | OutOfMemoryError ignore) {
        }
    }

    private void loadNextSample(int inSampleSize) {
        // A pass still pending when the view was detached is dropped; the next attach starts over.
        if (ViewCompat.isAttachedToWindow(this)) {
            // Integer halving drives the sequence: 4 becomes 2, and 2 becomes 1.
            loadSampledImage(inSampleSize / 2);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Size 0 is the clear path, dropping the decoded bitmap when the view leaves the window.
        loadSampledImage(0);
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Sample size 4 decodes a quarter of the width and height, 1/16 of the pixels, so
        // something shows quickly.
        loadSampledImage(4);
    }
}
