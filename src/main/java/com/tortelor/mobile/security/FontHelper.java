package com.tortelor.mobile.security;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** This is a helper class loading custom fonts *once* and setting
 * them on all TextView's.
 */
public final class FontHelper {

  private static Typeface boldFont;       // Bold
  private static Typeface regularFont;    // Regular

  /** Load fonts once into private static objects.
   */
  public static synchronized void loadFonts(final Context context) {
    // Synchronized so concurrent callers cannot create a font twice; each font is created at most
    // once.
    if (regularFont == null) {
      regularFont = Typeface.createFromAsset(context.getAssets(), "fonts/regular.ttf");
    }
    if (boldFont == null) {
      boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/bold.ttf");
    }
  }

  /** Applies the default built-in fonts.
   * The view's font settings will be overridden but the bold style is preserved.
   *
   * @param view root view to start processing, can be null
   */
  public static void applyFonts(final View view) {
    if (view == null) {
      return;
    }
    // Fonts load lazily from the first view's context.
    if (boldFont==null || regularFont==null) {
      loadFonts(view.getContext());
    }
    // Only leaf views are styled; TextView subclasses such as Button and EditText get the fonts
    // too.
    if (view instanceof ViewGroup) {
      ViewGroup viewGroup = (ViewGroup) view;
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        applyFonts(viewGroup.getChildAt(i));
      }
    } else if (view instanceof TextView) {
      TextView tv = (TextView) view;
      // Only the exact style BOLD keeps bold; ITALIC and BOLD_ITALIC fall back to the regular
      // font.
      if (tv.getTypeface() != null && tv.getTypeface().getStyle() == Typeface.BOLD) {
        tv.setTypeface(boldFont, Typeface.BOLD);
      } else {
        tv.setTypeface(regularFont); // style is normal
      }
    }
  }

  /** Inflates a view from the given layout id. The built-in fonts will be applied to all text views.
   * @param inflater layout inflater to use
   * @param resource resource id of the layout
   * @param root parent view for the resultant view
   * @param attachToRoot true to attach the resultant view to the parent
   * @return the inflated view
   */
  public static View inflateWithFonts(final LayoutInflater inflater, final int resource, final ViewGroup root, final boolean attachToRoot) {
    View result = inflater.inflate(resource, root, attachToRoot);
    applyFonts(result);
    return result;
  }

  public static View inflateWithFonts(final int resource, final ViewGroup root, final boolean attachToRoot) {
    // root must be non-null here, since its context supplies the inflater.
    return inflateWithFonts(LayoutInflater.from(root.getContext()), resource, root, attachToRoot);
  }

}
