/*
 * Offers a synchronized logging entry point whose body is empty, so every line passed to it is
 * discarded; the path and pattern fields are built when the class loads.
 */
package com.tortelor.mobile.security;

import android.os.Environment;

import java.util.regex.Pattern;

/** Debug log hook; writing a line has no effect.
 */
public final class DebugLog {

  private static final String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/com.tortelor.mobile.security.txt";
  private static final Pattern logPattern = Pattern.compile("com.tortelor.mobile.security.", Pattern.LITERAL);

  public static synchronized void writeLog(final String line) {}
}
