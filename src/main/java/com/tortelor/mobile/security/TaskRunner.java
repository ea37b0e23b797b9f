package com.tortelor.mobile.security;

import android.os.StrictMode;

import java.util.concurrent.Callable;

/**
 * Runs a reader on the calling thread with disk reads allowed, restoring the thread's policy after.
 */
public final class TaskRunner
{
  private TaskRunner()
  {
  }

  /**
   * Returns what the reader returns; its failure is rethrown to the caller.
   */
  public static <T> T run(Callable<T> callable) throws Exception
  {
    StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
    try
    {
      return callable.call();
    } finally {
      StrictMode.setThreadPolicy(policy);
    }
  }
}
