/*
 * Stores API requests in the "queue" table and replays them in insertion order. enqueue inserts a
 * row and then triggers processQueue. processQueue runs only when online, registered and not
 * checking, and lets one caller at a time through via the shared processing flag. It deletes each
 * row only after its request succeeds and stops at the first failure, so later rows keep waiting
 * behind it.
 */
package com.tortelor.mobile.security;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;

import com.tortelor.mobile.security.receivers.ConnectivityReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/** Persistent request queue backed by the database.
 */
public final class QueuedRequest {

  /**
   * Shared by all threads; compareAndSet lets one pass through the queue run while concurrent
   * callers return at once.
   */
  private static final AtomicBoolean processing = new AtomicBoolean(false);

  private final long rowId;
  private final String request;
  private final String params;

  private QueuedRequest(final Cursor cursor) {
    rowId = cursor.getLong(cursor.getColumnIndex("id"));
    request = cursor.getString(cursor.getColumnIndex("request"));
    params = cursor.getString(cursor.getColumnIndex("params"));
  }

  public static void processQueue(Context context) {

    boolean isConnected = ConnectivityReceiver.isConnected(context, false);
    boolean isRegistered = SettingsStore.getInstance(context).isRegistered();
    boolean isChecking = AppInfo.isChecking();
    if (!isConnected || !isRegistered || isChecking) {
      return;
    }

    if (!processing.compareAndSet(false, true)) {
      return;
    }

    // Acquire wake lock to keep CPU awake while processing queue
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock = null;
    if (powerManager != null) {
      wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ExampleApp:Queue");
      // Not reference-counted, so one release ends it; the 10-second timeout frees the CPU even if
      // release is never reached.
      wakeLock.setReferenceCounted(false);
      wakeLock.acquire(10_000L);
    }
    // get all queued requests
    Cursor cursor = AppDatabase.getDatabase(context)
        .query("queue", null, null, null, null, null, "id ASC");
    try {
      while (cursor.moveToNext()) {
        QueuedRequest queuedRequest = new QueuedRequest(cursor);
        // execute request
        ApiRequest request = new ApiRequest(context, queuedRequest.request, queuedRequest.getParams());
        request.execute(true);
        if (request.isSuccess()) {
          // remove from queue
          removeFromQueue(context, queuedRequest.rowId);
        } else {
          // Stopping at a failure keeps that row and all later ones, so requests are sent in their
          // original order on the next pass.
          break;
        }
      }
    } finally {
      cursor.close();
      // Reset in finally so an exception from a request cannot leave the flag set and block every
      // later pass.
      processing.set(false);
    }
    if (wakeLock != null && wakeLock.isHeld()) {
      wakeLock.release();
    }
  }

  public static void enqueue(final Context context, final String request, final HashMap<String, String> params) {
    // save to database
    ContentValues values = new ContentValues();
    values.put("request", request);
    if (params != null) {
      // Without params no params column is written, and getParams then returns null.
      values.put("params", new JSONObject(params).toString());
    }
    AppDatabase.getDatabase(context).insert("queue", null, values);
    // try to process queue immediately (async off the main thread)
    if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
      new Thread(() -> processQueueAsync(context)).start();
    } else {
      processQueue(context.getApplicationContext());
    }
  }

  private static void processQueueAsync(Context context) {
    processQueue(context.getApplicationContext());
  }

  private static void removeFromQueue(final Context context, final long rowId) {
    AppDatabase.getDatabase(context).delete("queue", "id = ?", new String[]{Long.toString(rowId)});
  }

  /**
   * Rebuilds the string map from the stored JSON, reading each value with optString; {"a":1} gives
   * {a=1}, while empty, malformed or key-less JSON gives null.
   */
  private HashMap<String, String> getParams() {
    if (params != null && !params.isEmpty()) {
      try {
        JSONObject o = new JSONObject(params);
        HashMap<String, String> map = new HashMap<>();
        for (Iterator<String> it = o.keys(); it.hasNext();) {
          String key = it.next();
          map.put(key, o.optString(key, ""));
        }
        if (!map.isEmpty()) {
          return map;
        }
      } catch (Exception e) {
        // ignore
      }
    }
    return null;
  }
}
