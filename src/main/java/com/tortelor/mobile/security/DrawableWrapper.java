package com.tortelor.mobile.security;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Forwards all drawing and state to an inner drawable while staying its callback.
 */
public class DrawableWrapper extends Drawable implements Drawable.Callback
{
  private Drawable drawable;
	
  @Override
  protected boolean onLevelChange(int level) {
    return this.drawable.setLevel(level);
  }
  
  @Override
  public void setAutoMirrored(boolean mirrored)
  {
    DrawableCompat.setAutoMirrored(this.drawable, mirrored);
  }

  @Override
  public boolean isAutoMirrored() {
    return DrawableCompat.isAutoMirrored(this.drawable);
  }

  @Override
  public void setTint(int tintColor) {
    DrawableCompat.setTint(this.drawable, tintColor);
  }

  @Override
  public void setTintList(ColorStateList tint) {
    DrawableCompat.setTintList(this.drawable, tint);
  }

  @Override
  public void setTintMode(PorterDuff.Mode tintMode) {
    DrawableCompat.setTintMode(this.drawable, tintMode);
  }

  @Override
  public void setHotspot(float x, float y) {
    DrawableCompat.setHotspot(this.drawable, x, y);
  }

  @Override
  public void setHotspotBounds(int left, int top, int right, int bottom) {
    DrawableCompat.setHotspotBounds(this.drawable, left, top, right, bottom);
  }

  /**
   * Invalidation from the inner drawable is redirected to this wrapper's own callback.
   */
  public void invalidateDrawable(Drawable who)
  {
    invalidateSelf();
  }

  public void scheduleDrawable(Drawable who, Runnable what, long when)
  {
    scheduleSelf(what, when);
  }

  public void unscheduleDrawable(Drawable who, Runnable what)
  {
    unscheduleSelf(what);
  }
  
  public DrawableWrapper(Drawable drawable)
  {
    setDrawable(drawable);
  }

  public boolean getPadding(Rect rect)
  {
    return this.drawable.getPadding(rect);
  }

  public int getOpacity()
  {
    return this.drawable.getOpacity();
  }

  public int getIntrinsicWidth()
  {
    return this.drawable.getIntrinsicWidth();
  }

  public int getIntrinsicHeight()
  {
    return this.drawable.getIntrinsicHeight();
  }

  public int getMinimumWidth()
  {
    return this.drawable.getMinimumWidth();
  }

  public int getMinimumHeight()
  {
    return this.drawable.getMinimumHeight();
  }

  public boolean isStateful()
  {
    return this.drawable.isStateful();
  }

  public boolean setState(int[] state)
  {
    return this.drawable.setState(state);
  }

  public int[] getState()
  {
    return this.drawable.getState();
  }

  public void jumpToCurrentState()
  {
    DrawableCompat.jumpToCurrentState(this.drawable);
  }

  public Drawable getCurrent()
  {
    return this.drawable.getCurrent();
  }

  /**
   * super is called first, so the inner drawable is only updated when the wrapper's own visibility
   * did not change.
   */
  public boolean setVisible(boolean visible, boolean restart)
  {
    return (super.setVisible(visible, restart)) || (this.drawable.setVisible(visible, restart));
  }

  public void setChangingConfigurations(int configs)
  {
    this.drawable.setChangingConfigurations(configs);
  }

  public int getChangingConfigurations()
  {
    return this.drawable.getChangingConfigurations();
  }

  public void setDither(boolean dither)
  {
    this.drawable.setDither(dither);
  }

  public void setFilterBitmap(boolean filter)
  {
    this.drawable.setFilterBitmap(filter);
  }

  public void setAlpha(int alpha)
  {
    this.drawable.setAlpha(alpha);
  }

  public void setColorFilter(ColorFilter cf)
  {
    this.drawable.setColorFilter(cf);
  }

  public Region getTransparentRegion()
  {
    return this.drawable.getTransparentRegion();
  }

  /**
   * Keeps the inner drawable's bounds equal to the wrapper's bounds.
   */
  protected void onBoundsChange(Rect bounds)
  {
    this.drawable.setBounds(bounds);
  }

  public void draw(Canvas canvas)
  {
    this.drawable.draw(canvas);
  }

  public Drawable getDrawable()
  {
    return this.drawable;
  }
	
  /**
   * Detaches the old drawable's callback first so it cannot invalidate this wrapper afterwards.
   */
  public void setDrawable(Drawable drawable)
  {
    if (this.drawable != null) this.drawable.setCallback(null);
    this.drawable = drawable;
    if (drawable != null) drawable.setCallback(this);
  }
}
