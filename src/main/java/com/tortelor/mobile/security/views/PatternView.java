package com.tortelor.mobile.security.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tortelor.mobile.security.HashUtils;
import com.tortelor.mobile.security.R;

import java.util.ArrayList;

/**
 * Pattern-lock grid of size × size dots, drawn by touch. Dots are numbered row by row; the listener
 * hears when a drawing starts (its first dot) and when it completes (finger lifted) with the number
 * of dots.
 */
public final class PatternView extends View {

    public enum DisplayMode {
        /** The drawn path as it is. */
        Correct,
        /** The drawn path replayed dot by dot. */
        Animate,
        /** The drawn path in the error colour. */
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternComplete(int count);
    }

    private final ArrayList<Integer> pattern = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private OnPatternListener listener;
    private DisplayMode displayMode = DisplayMode.Correct;
    private int size = 3;
    private boolean inputEnabled = true;
    private boolean drawing = false;
    private float touchX;
    private float touchY;
    private long animateStart;

    public PatternView(Context context) {
        this(context, null);
    }

    public PatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(ContextCompat.getColor(context, R.color.colorStatusNeutral));
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setPatternSize(int size) {
        this.size = size;
        clear();
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    public void setInputEnabled(boolean enabled) {
        inputEnabled = enabled;
    }

    public void setDisplayMode(DisplayMode mode) {
        displayMode = mode;
        animateStart = SystemClock.uptimeMillis();
        invalidate();
    }

    public void clear() {
        pattern.clear();
        drawing = false;
        setDisplayMode(DisplayMode.Correct);
    }

    /**
     * @return SHA-256 hex of the grid size and the dot sequence, equal for equal patterns.
     */
    public String getHash() {
        StringBuilder text = new StringBuilder().append(size);
        for (int dot : pattern) {
            text.append('-').append(dot);
        }
        return HashUtils.sha256Hex(text.toString());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!inputEnabled || size <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                clear();
                drawing = true;
                addDotAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addDotAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addDotAt(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!pattern.isEmpty() && listener != null) {
                    listener.onPatternComplete(pattern.size());
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                clear();
                break;
        }
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
        return true;
    }

    private void addDotAt(float x, float y) {
        if (!drawing) {
            return;
        }
        float cell = getCellSize();
        int column = (int) Math.floor((x - getGridLeft()) / cell);
        int row = (int) Math.floor((y - getGridTop()) / cell);
        if (column < 0 || row < 0 || column >= size || row >= size) {
            return;
        }
        int dot = row * size + column;
        // Only the inner part of a cell counts as its dot, so a path can pass between dots.
        if (Math.hypot(x - getDotX(dot), y - getDotY(dot)) > cell * 0.35f || pattern.contains(dot)) {
            return;
        }
        pattern.add(dot);
        if (pattern.size() == 1 && listener != null) {
            listener.onPatternStart();
        }
    }

    private float getCellSize() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return (float) Math.min(width, height) / size;
    }

    private float getGridLeft() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - getCellSize() * size) / 2;
    }

    private float getGridTop() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - getCellSize() * size) / 2;
    }

    private float getDotX(int dot) {
        return getGridLeft() + getCellSize() * (dot % size + 0.5f);
    }

    private float getDotY(int dot) {
        return getGridTop() + getCellSize() * (dot / size + 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (size <= 0) {
            return;
        }
        float cell = getCellSize();
        int color;
        if (displayMode == DisplayMode.Wrong) {
            color = R.color.colorStatusError;
        } else if (displayMode == DisplayMode.Animate) {
            color = R.color.colorStatusGood;
        } else {
            color = R.color.colorLightBlue;
        }
        pathPaint.setColor(ContextCompat.getColor(getContext(), color));
        pathPaint.setStrokeWidth(cell * 0.08f);
        selectedPaint.setColor(pathPaint.getColor());

        int shown = pattern.size();
        if (displayMode == DisplayMode.Animate) {
            // One more dot every 400 ms, then the replay starts over.
            shown = (int) ((SystemClock.uptimeMillis() - animateStart) / 400 % (pattern.size() + 1));
            postInvalidateDelayed(100);
        }

        path.reset();
        for (int i = 0; i < shown; i++) {
            int dot = pattern.get(i);
            if (i == 0) {
                path.moveTo(getDotX(dot), getDotY(dot));
            } else {
                path.lineTo(getDotX(dot), getDotY(dot));
            }
        }
        if (drawing && shown > 0) {
            path.lineTo(touchX, touchY);
        }
        canvas.drawPath(path, pathPaint);

        for (int dot = 0; dot < size * size; dot++) {
            int index = pattern.indexOf(dot);
            boolean selected = index >= 0 && index < shown;
            canvas.drawCircle(getDotX(dot), getDotY(dot), cell * (selected ? 0.12f : 0.07f), selected ? selectedPaint : dotPaint);
        }
    }
}
