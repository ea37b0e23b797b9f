package com.tortelor.mobile.security;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's SQLite database: the request queue (QueuedRequest) and the installed apps (AppInfo).
 */
public final class AppDatabase extends SQLiteOpenHelper {

  private static AppDatabase instance;

  private final Context context;

  private AppDatabase(final Context context) {
    super(context, "tortelor.db", null, 1);
    this.context = context;
  }

  /** The one database of the application, its schema created on first open. */
  public static synchronized SQLiteDatabase getDatabase(final Context context) {
    final Context appContext = context.getApplicationContext();
    if (instance == null || instance.context != appContext) {
      instance = new AppDatabase(appContext);
    }
    return instance.getWritableDatabase();
  }

  @Override
  public void onCreate(final SQLiteDatabase db) {
    db.execSQL("CREATE TABLE queue (id INTEGER PRIMARY KEY AUTOINCREMENT, request TEXT, params TEXT)");
    // One row per installed app, keyed by package name; detection is the server's answer
    // (> 0 malware, 0 clean, -1 unknown) and upload > 0 marks the APK for upload.
    db.execSQL("CREATE TABLE apps (name TEXT PRIMARY KEY, label TEXT, description TEXT, path TEXT,"
        + " Permissions TEXT, updated INTEGER DEFAULT 0, checksum TEXT,"
        + " detection INTEGER DEFAULT 0, upload INTEGER DEFAULT 0)");
  }

  @Override
  public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
  }
}
