package com.tortelor.mobile.security;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.SparseArray;

import java.util.Locale;

/** String resource related helper methods.
 */
public final class ResourceUtils {

  /** Create an array map of string resources from a pair of resources, one containing the ids
   * and the other the associated strings.
   *
   * @param context The android context.
   * @param keysId The resource id for the int array of ids
   * @param valuesId The resource id for the string array of values
   * @return Array map of string resources.
   */
  public static SparseArray<String> getStringArrayMap(final Context context, final int keysId, final int valuesId) {
    final Resources resources = context.getResources();
    final String[] values = resources.getStringArray(valuesId);
    final int[] keys = resources.getIntArray(keysId);
    // Pairs by index and drops the surplus of the longer array: 3 ids and 2 strings give 2
    // entries. A repeated id keeps the later string.
    final int count = Math.min(keys.length, values.length);
    final SparseArray<String> map = new SparseArray<>(count);
    for (int i=0; i < count; i++) {
      map.put(keys[i], values[i]);
    }
    return map;
  }

  /**
   * Switches the shared Resources to Locale.US and restores the stored locale before returning;
   * between the two updates, other reads of these Resources also use Locale.US.
   */
  public static String getEnglishString(final Context context, final int resourceId) {
    Resources resources = context.getResources();
    Configuration configuration = resources.getConfiguration();
    Locale storedLocale = configuration.locale;
    configuration.locale = Locale.US;
    resources.updateConfiguration(configuration, null);
    String result = resources.getString(resourceId);
    configuration.locale = storedLocale;
    resources.updateConfiguration(configuration, null);
    return result;
  }

  public static String getLabelPair(final Context context, final int labelId, final int valueId) {
    // Joins with ": ", for example "Subscription: Premium".
    return context.getString(labelId) + ": " + context.getString(valueId);
  }

  public static String getLabelWithValue(final Context context, final int labelId, final String value) {
    return context.getString(labelId) + ": " + value;
  }

}
