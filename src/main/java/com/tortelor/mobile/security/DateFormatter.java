/*
 * Formats epoch milliseconds as day, short month name, year and 24-hour time in the default
 * locale.
 */
package com.tortelor.mobile.security;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

  public static String formatDateTime(final long time) {
    return new SimpleDateFormat("dd LLL yyyy HH:mm", Locale.getDefault()).format(new Date(time));
  }
}
