package com.tortelor.mobile.security;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.tortelor.mobile.security.services.AntivirusService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/** One installed app, a row of the apps table in AppDatabase: filled from the package manager by
 * checkProtection, its detection stored by the antivirus scan.
 */
public final class AppInfo {

  private static final AtomicBoolean checking = new AtomicBoolean(false);

  private final String name;
  private final String label;
  private final String description;
  private final String path;
  private String checksum;

  private AppInfo(final Cursor cursor) {
    name = cursor.getString(cursor.getColumnIndex("name"));
    label = cursor.getString(cursor.getColumnIndex("label"));
    description = cursor.getString(cursor.getColumnIndex("description"));
    path = cursor.getString(cursor.getColumnIndex("path"));
    checksum = cursor.getString(cursor.getColumnIndex("checksum"));
  }

  /** The row's name: the package name. */
  public String getName() {
    return name;
  }

  public String getPackageName() {
    return name;
  }

  public String getLabel() {
    return label;
  }

  public String getDescription() {
    return description;
  }

  /** Path of the APK file. */
  public String getPath() {
    return path;
  }

  /** SHA-256 of the APK, computed once and kept in the table. */
  public String getChecksum(final Context context) {
    if (checksum == null || checksum.isEmpty()) {
      checksum = HashUtils.fileChecksum(path);
      final ContentValues values = new ContentValues();
      values.put("checksum", checksum);
      AppDatabase.getDatabase(context).update("apps", values, "name = ?", new String[]{name});
    }
    return checksum;
  }

  /** Apps matching the SQL condition (null: all), by package name. */
  public static Map<String, AppInfo> loadApps(final Context context, final String where) {
    return query(context, where, false);
  }

  /** Apps matching the SQL condition (null: all), by APK path. */
  public static Map<String, AppInfo> queryFiles(final Context context, final String where) {
    return query(context, where, true);
  }

  private static Map<String, AppInfo> query(final Context context, final String where, final boolean byPath) {
    final LinkedHashMap<String, AppInfo> apps = new LinkedHashMap<>();
    try (Cursor cursor = AppDatabase.getDatabase(context).query("apps", null, where, null, null, null, "name ASC")) {
      while (cursor.moveToNext()) {
        final AppInfo app = new AppInfo(cursor);
        apps.put(byPath ? app.path : app.name, app);
      }
    }
    return apps;
  }

  public static int countMatching(final Context context, final String where) {
    return (int) DatabaseUtils.queryNumEntries(AppDatabase.getDatabase(context), "apps", where);
  }

  public static AppInfo getByPackage(final Context context, final String packageName) {
    try (Cursor cursor = AppDatabase.getDatabase(context).query("apps", null, "name = ?", new String[]{packageName}, null, null, null)) {
      return cursor.moveToFirst() ? new AppInfo(cursor) : null;
    }
  }

  public static Drawable getIcon(final Context context, final String packageName) {
    try {
      return context.getPackageManager().getApplicationIcon(packageName);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  public static void markUploaded(final Context context, final String name) {
    final ContentValues values = new ContentValues();
    values.put("upload", 0);
    AppDatabase.getDatabase(context).update("apps", values, "name = ?", new String[]{name});
  }

  /** Stores the server's answer; an unknown file (-1) is marked for upload. */
  public static void storeDetection(final Context context, final String name, final int detection) {
    final ContentValues values = new ContentValues();
    values.put("detection", detection);
    values.put("upload", (detection < 0) ? 1 : 0);
    AppDatabase.getDatabase(context).update("apps", values, "name = ?", new String[]{name});
  }

  /** The apps table is being brought in line with the installed packages (the queue waits). */
  public static boolean isChecking() {
    return checking.get();
  }

  /** The apps table is being brought in line, so its lists and counts are not current (the splash waits). */
  public static boolean isBusy() {
    return checking.get();
  }

  /** Brings the apps table in line with the installed packages, scans new apps or starts the
   * auto scan when due, warns about the app lock and sends the request queue.
   */
  public static void checkProtection(final Context context) {
    if (!checking.compareAndSet(false, true)) {
      return;
    }
    final ArrayList<String> added = new ArrayList<>();
    try {
      final SQLiteDatabase db = AppDatabase.getDatabase(context);
      final HashMap<String, Long> known = new HashMap<>();
      try (Cursor cursor = db.query("apps", new String[]{"name", "updated"}, null, null, null, null, null)) {
        while (cursor.moveToNext()) {
          known.put(cursor.getString(0), cursor.getLong(1));
        }
      }
      final PackageManager pm = context.getPackageManager();
      for (PackageInfo info : pm.getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
        // System apps and this app itself are not listed or scanned.
        if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
            || info.packageName.equals(context.getPackageName())) {
          continue;
        }
        final Long updated = known.remove(info.packageName);
        if (updated == null || updated != info.lastUpdateTime) {
          // a new or updated app: its checksum and detection start over
          db.insertWithOnConflict("apps", null, toValues(pm, info), SQLiteDatabase.CONFLICT_REPLACE);
          added.add(info.packageName);
        }
      }
      for (String name : known.keySet()) {
        db.delete("apps", "name = ?", new String[]{name});
      }
    } finally {
      checking.set(false);
    }
    BaseActivity.requestRefresh(context);

    final SettingsStore settings = SettingsStore.getInstance(context);
    final int autoScanDays = settings.getInt("antivirus_auto_scan");
    if (autoScanDays > 0 && System.currentTimeMillis() - settings.getLong("antivirus_last_scan") >= autoScanDays * DateUtils.DAY_IN_MILLIS) {
      AntivirusService.start(context);
    } else if (!added.isEmpty() && settings.isEnabled("antivirus_scan_new")) {
      AntivirusService.start(context, added);
    }
    AppLockFragment.showAppLockWarning(context);
    QueuedRequest.processQueue(context);
  }

  private static ContentValues toValues(final PackageManager pm, final PackageInfo info) {
    final ContentValues values = new ContentValues();
    values.put("name", info.packageName);
    values.put("label", String.valueOf(info.applicationInfo.loadLabel(pm)));
    final CharSequence description = info.applicationInfo.loadDescription(pm);
    values.put("description", (description == null) ? "" : description.toString());
    values.put("path", info.applicationInfo.sourceDir);
    values.put("Permissions", (info.requestedPermissions == null) ? "" : TextUtils.join(",", info.requestedPermissions));
    values.put("updated", info.lastUpdateTime);
    return values;
  }
}
