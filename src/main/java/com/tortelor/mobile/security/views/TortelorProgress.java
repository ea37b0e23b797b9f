/*
 * Draws a gauge: a white shadowed stroke, a light-blue track and a dark-blue arc covering
 * progress/max of the sweep, with an icon in the central square. At 0 percent it draws full
 * circles with the zero icon, at 100 percent the full sweep with the finished icon, and otherwise
 * the partial arc, the mid icon and a percentage label. onMeasure derives the stroke widths and
 * the arc rectangle from the measure specs. invalidate is overridden to rebuild the paints, so
 * each redraw request picks up the widths last measured.
 */
package com.tortelor.mobile.security.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.tortelor.mobile.security.R;

/**
 * Arc shaped progress indicator showing a percentage and an icon for the empty, running and finished states.
 */
public final class TortelorProgress extends View {
    /**
     * Raw pixels, not dp, kept free on the right and bottom edges by both the arc bounds and
     * getRealWidth/getRealHeight.
     */
    private static final int PAD = 20;

    /**
     * The same value is returned as both the suggested minimum width and the suggested minimum
     * height.
     */
    private final int minSize = (int) dpToPx(100.0f);
    /**
     * The inner stroke is narrower than the outer one by twice this value, so the white stroke
     * shows this much on each side of the colored track.
     */
    private final float padding = dpToPx(4);
    private final int lightBlueColor;
    private final int darkBlueColor;
    private Drawable zeroDrawable;
    private Drawable midDrawable;
    private Drawable finishedDrawable;

    /**
     * Field initializers run after the View super constructor, so getResources already works here.
     */
    private final float textSize = getTextSize();
    private final Paint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final RectF arcBounds = new RectF();

    /**
     * Both stay 0 until the first onMeasure, and a stroke width of 0 draws a hairline.
     */
    private float outerStrokeWidth;
    private float innerStrokeWidth;

    private int progress = 0;
    private float sweepAngle;
    private int max = 100;

    /**
     * Adding 0.5 rounds when the result is cast to int: at density 2.75, 100 dp gives 275.5, which
     * becomes 275, while 4 dp stays 11.5 as a float.
     */
    private float dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (dp * density + 0.5f);
    }

    private float getTextSize() {
        // scaledDensity includes the user's font scale: density 2 at font scale 1.15 gives 2.3, so
        // the text is 69 px.
        float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return 30 * fontScale;
    }

    public TortelorProgress(Context context) {
        this(context, null);
    }

    public TortelorProgress(Context context, AttributeSet attrs) {
        super(context, attrs);

        // loadAttributes calls setProgress, which through invalidate runs initPaints while the two
        // colors below are still 0; the initPaints call at the end reapplies them.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TortelorProgress);
        loadAttributes(a);
        a.recycle();

        lightBlueColor = ResourcesCompat.getColor(getResources(), R.color.colorLightBlue,null);
        darkBlueColor = ResourcesCompat.getColor(getResources(), R.color.colorDarkBlue,null);

        // Set up the paints
        initPaints();
    }

    public TortelorProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is ignored, as is defStyleRes in the next constructor.
        this(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TortelorProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs);
    }

    public final int getMax() {
        return max;
    }

    /**
     * max must be positive, because setProgress and onDraw divide by it; changing it does not
     * redraw.
     */
    public final void setMax(final int max) {
        this.max = max;
    }

    public final void setDrawableFinished(int resId) {
        // No redraw is requested; the new icon appears on the next draw at 100 percent.
        finishedDrawable = ResourcesCompat.getDrawable(getResources(), resId, null);
    }

    private void loadAttributes(TypedArray a) {
        // If no value is given, the arc spans 260 degrees, progress starts at 0, and icons stay null.
        sweepAngle = a.getFloat(R.styleable.TortelorProgress_sweepAngle, 260);
        zeroDrawable = a.getDrawable(R.styleable.TortelorProgress_zeroDrawable);
        midDrawable = a.getDrawable(R.styleable.TortelorProgress_midDrawable);
        finishedDrawable = a.getDrawable(R.styleable.TortelorProgress_finishedDrawable);
        // Passing the value through setProgress applies the same wrap above max, with max already
        // 100 from its initializer.
        final int progress = a.getInt(R.styleable.TortelorProgress_progressValue,0);
        setProgress(progress);
    }

    /**
     * Stroke widths come from the last onMeasure; before the first one they are 0.
     */
    private void initPaints() {
        textPaint.setColor(darkBlueColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(innerStrokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeCap(Paint.Cap.SQUARE);

        backgroundPaint.setColor(Color.WHITE);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStrokeWidth(outerStrokeWidth);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeCap(Paint.Cap.SQUARE);

        // The 10 px offset draws the shadow down and to the right, into the PAD margin kept on
        // those sides.
        backgroundPaint.setShadowLayer(10.0f, 10.0f, 10.0f, 0x30000000);
    }

    /**
     * Re-initialize the paints before redrawing
     */
    @Override
    public final void invalidate() {
        // Rebuilding the paints here is what applies new stroke widths, because onMeasure only
        // stores them in fields.
        initPaints();
        super.invalidate();
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout calls this after measuring, so the paints are rebuilt with the widths just
        // computed.
        invalidate();
    }

    public final void setProgress(int progress) {
        this.progress = progress;
        // A value above max wraps with modulo: with max 100, 130 becomes 30 and 200 becomes 0,
        // while exactly 100 is kept.
        if (this.progress > max) {
            this.progress %= max;
        }
        invalidate();
    }

    @Override
    protected final int getSuggestedMinimumHeight() {
        return minSize;
    }

    @Override
    protected final int getSuggestedMinimumWidth() {
        return minSize;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // The spec size is used, not the measured dimension chosen by super.onMeasure.
        int width = MeasureSpec.getSize(widthMeasureSpec);

        // Integer division before the float conversion: a width of 700 gives 100, and with padding
        // 11.5 the inner stroke is 77.
        outerStrokeWidth = width / 7;
        innerStrokeWidth = outerStrokeWidth - (2 * padding);

        // Insetting by half the stroke keeps it inside the view: for width 700 the arc runs from
        // 50 to 700 - 20 - 50 = 630.
        final float left = outerStrokeWidth / 2;
        final float top = outerStrokeWidth / 2;
        final float right = MeasureSpec.getSize(widthMeasureSpec) - PAD - outerStrokeWidth / 2;
        final float bottom = MeasureSpec.getSize(heightMeasureSpec) - PAD - outerStrokeWidth / 2;

        arcBounds.set(left, top, right, bottom);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Start of the arc and sweep of the progress part
        final float startAngle = 270 - (sweepAngle / 2);
        // Canvas angles run clockwise from 3 o'clock, so with a 260 degree sweep the arc starts at
        // 140 and ends at 40, leaving a gap centered at the bottom; progress 50 of 100 gives 130
        // degrees, reaching straight up.
        final float nextAngle = (((float) progress / max) * sweepAngle);

        // Integer division truncates: 1 of 300 gives 0 and takes the empty branch, and 299 of 300
        // gives 99.
        final int percentage = (progress * 100) / max;
        switch (percentage) {
            case 0:
                // The empty state ignores the sweep and draws full 360 degree circles with no dark
                // arc.
                canvas.drawArc(arcBounds, 0, 360, false, backgroundPaint);

                progressPaint.setColor(lightBlueColor);
                canvas.drawArc(arcBounds, 0,360, false, progressPaint);

                drawIcon(canvas, zeroDrawable);
                break;
            case 100:
                canvas.drawArc(arcBounds, startAngle, sweepAngle, false, backgroundPaint);

                progressPaint.setColor(lightBlueColor);
                canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);

                progressPaint.setColor(darkBlueColor);
                // At 100 percent nextAngle equals the sweep, so the dark arc covers the whole
                // track; no label is drawn.
                canvas.drawArc(arcBounds, startAngle, nextAngle, false, progressPaint);

                drawIcon(canvas, finishedDrawable);
                break;
            default:
                canvas.drawArc(arcBounds, startAngle, sweepAngle, false, backgroundPaint);

                progressPaint.setColor(lightBlueColor);
                canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);

                progressPaint.setColor(darkBlueColor);
                canvas.drawArc(arcBounds, startAngle, nextAngle, false, progressPaint);

                drawIcon(canvas, midDrawable);

                final String text = Integer.toString((progress * 100) / max) + "%";
                // ascent is negative, so this sum is typically negative, and subtracting it lowers
                // the baseline to center the text vertically.
                final float textHClearBounds = textPaint.descent() + textPaint.ascent();
                final float x = (getRealWidth() - textPaint.measureText(text)) / 2.0f;
                final float y = (getRealHeight() - textHClearBounds) / 2.0f;
                canvas.drawText(text, x, y, textPaint);
        }
    }

    /**
     * The icon fills the middle half of the area left after PAD: a 700 px view gives 680, so the
     * bounds run from 170 to 510; a null icon is skipped.
     */
    private void drawIcon(Canvas c, Drawable drawable) {
        if (drawable != null) {
            drawable.setBounds(
                    getRealWidth() / 4,
                    getRealHeight() / 4,
                    3 * getRealWidth() / 4,
                    3 * getRealHeight() / 4
            );
            drawable.draw(c);
        }
    }

    private int getRealWidth() {
        // Excludes the PAD margin, matching the space the arc bounds leave on the right and
        // bottom.
        return getWidth() - PAD;
    }

    private int getRealHeight() {
        return getHeight() - PAD;
    }
}
