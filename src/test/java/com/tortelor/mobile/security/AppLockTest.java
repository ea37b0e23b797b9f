package com.tortelor.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortelor.mobile.security.activities.AppLockActivity;
import com.tortelor.mobile.security.activities.MainActivity;
import com.tortelor.mobile.security.services.NotificationService;
import com.tortelor.mobile.security.services.SyncService;
import com.tortelor.mobile.security.views.MenuRow;
import com.tortelor.mobile.security.views.PatternView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** App lock: pattern setting, protected apps, monitoring, unlock and the warning. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    @Rule public FreshProcess fresh = new FreshProcess();
    private static final String BANK = "com.b.bank";
    private static final int[] SIX = {0, 1, 2, 5, 4, 3};
    private final Application app = RuntimeEnvironment.getApplication();
    private SettingsStore settings;

    @Before
    public void setUp() {
        settings = SettingsStore.getInstance(app);
        settings.putLong("privacy_policy_accepted", 1);
        settings.putBoolean("_permissions", true);
        settings.putString("device_id", "d1");
        install(BANK, "Bank");
        install("com.a.zoo", "Zoo");
        AppInfo.checkProtection(app);
        usageAccess(true);
    }

    @After
    public void tearDown() {
        NotificationService.stopMonitoring();
        idle(1000);
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void usageAccess(boolean granted) {
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), app.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_IGNORED);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the dots by touch on an n × n view; false when the view refuses the touch. */
    private static boolean draw(PatternView view, int n, int... dots) {
        float side = Math.min(view.getWidth(), view.getHeight()), cell = side / n;
        float left = (view.getWidth() - side) / 2, top = (view.getHeight() - side) / 2;
        long t = SystemClock.uptimeMillis();
        boolean handled = true;
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i, action, left + cell * (dot % n + .5f), top + cell * (dot / n + .5f), 0);
            handled &= view.dispatchTouchEvent(e);
            e.recycle();
        }
        return handled;
    }

    private String hashOf(int n, int... dots) {
        PatternView view = new PatternView(app);
        view.setPatternSize(n);
        view.layout(0, 0, 300, 300);
        if (dots.length > 0) draw(view, n, dots);
        return view.getHash();
    }

    private MainActivity openAppLock() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.switchFragment(new AppLockFragment());
        idle(500);
        activity.showPendingFragment();
        idle(500);
        return activity;
    }

    private void setPattern(int... dots) {
        settings.putInt("app_lock_pattern_size", 3);
        settings.putString("app_lock_pattern_hash", hashOf(3, dots));
    }

    @Test
    public void setPatternInTheDialog() {
        usageAccess(false);
        MainActivity activity = openAppLock();
        assertEquals(View.GONE, activity.findViewById(R.id.app_lock_menu_item_pattern).getVisibility());
        activity.findViewById(R.id.app_lock_menu_item_usage_access).performClick();
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());

        usageAccess(true);
        BaseActivity.requestRefresh(activity);
        idle(500);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_lock_menu_item_pattern).getVisibility());
        ((Spinner) activity.findViewById(R.id.app_lock_pattern_spinner)).setSelection(1);
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        PatternView pattern = dialog.findViewById(R.id.pattern_change_pattern);
        TextView title = dialog.findViewById(R.id.pattern_change_title);
        Button next = dialog.findViewById(R.id.pattern_change_next);

        // a refused drawing disables Continue, also after a good one
        draw(pattern, 3, SIX);
        draw(pattern, 3, 0, 1, 2, 5, 4);
        assertEquals("Connect at least 6 dots", title.getText().toString());
        assertFalse(next.isEnabled());
        draw(pattern, 3, SIX);
        assertEquals("Pattern recorded", title.getText().toString());
        next.performClick();
        assertEquals("Draw the pattern again to confirm", title.getText().toString());
        draw(pattern, 3, SIX);
        draw(pattern, 3, 3, 4, 5, 2, 1, 0);
        assertEquals("The patterns do not match, try again", title.getText().toString());
        assertFalse(next.isEnabled());
        assertEquals(0, settings.getInt("app_lock_pattern_size"));
        // the mismatch starts over: a new first drawing, then the same one again
        draw(pattern, 3, SIX);
        next.performClick();
        draw(pattern, 3, SIX);
        next.performClick();
        idle(500);
        assertFalse(dialog.isShowing());
        assertEquals(3, settings.getInt("app_lock_pattern_size"));
        assertEquals(hashOf(3, SIX), settings.getString("app_lock_pattern_hash"));
        assertEquals("3 × 3 pattern", ((TextView) activity.findViewById(R.id.app_lock_menu_item_pattern)
                .findViewById(R.id.menu_row_info)).getText().toString());

        ((Spinner) activity.findViewById(R.id.app_lock_pattern_spinner)).setSelection(0);
        idle(500);
        assertEquals(0, settings.getInt("app_lock_pattern_size"));
        assertEquals("", settings.getString("app_lock_pattern_hash"));
    }

    @Test
    public void cancellingAnotherSizeKeepsTheLock() {
        setPattern(SIX);
        MainActivity activity = openAppLock();
        Spinner spinner = activity.findViewById(R.id.app_lock_pattern_spinner);
        spinner.setSelection(2);
        idle(500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.pattern_change_cancel).performClick();
        idle(500);
        assertEquals(1, spinner.getSelectedItemPosition());
        assertEquals(3, settings.getInt("app_lock_pattern_size"));
        assertEquals(hashOf(3, SIX), settings.getString("app_lock_pattern_hash"));
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aReboundRowShowsOnlyItsOwnAppsIcon() throws Exception {
        ColorDrawable bank = new ColorDrawable(Color.RED), zoo = new ColorDrawable(Color.BLUE);
        shadowOf(app.getPackageManager()).setApplicationIcon(BANK, bank);
        shadowOf(app.getPackageManager()).setApplicationIcon("com.a.zoo", zoo);
        setPattern(SIX);
        RecyclerView list = openAppLock().findViewById(R.id.app_lock_app_list);
        AppListAdapter adapter = (AppListAdapter) list.getAdapter();
        AppListAdapter.AppViewHolder holder = adapter.createRowHolder(list, 0);
        ImageView icon = holder.row.findViewById(R.id.menu_row_icon);
        // Bank's icon is loaded but not shown yet when the holder is bound to Zoo
        adapter.bindRowHolder(holder, 0);
        Thread.sleep(300);
        adapter.bindRowHolder(holder, 1);
        Thread.sleep(300);
        for (int i = 0; icon.getDrawable() != zoo; i++) {
            assertTrue(i < 100);
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertNotSame(bank, icon.getDrawable());
        }
    }

    @Test
    public void chooseProtectedApps() {
        setPattern(SIX);
        MainActivity activity = openAppLock();
        RecyclerView list = activity.findViewById(R.id.app_lock_app_list);
        assertEquals(2, list.getAdapter().getItemCount());
        MenuRow first = (MenuRow) list.getLayoutManager().findViewByPosition(0);
        assertEquals("Bank", first.getTitle());
        first.performClick();
        assertEquals(Arrays.asList(BANK), settings.getList("app_lock_apps"));
        StatusIndicator status = AppLockFragment.getAppLockStatus(activity);
        assertEquals(1, status.getStatus());
        assertEquals("3 × 3 pattern\n1 protected app", status.getLabel());
        first.performClick();
        assertTrue(settings.getList("app_lock_apps").isEmpty());
        assertEquals(2, AppLockFragment.getAppLockStatus(activity).getStatus());
    }

    @Test
    public void monitoringStartsTheLockScreen() {
        setPattern(SIX);
        settings.putList("app_lock_apps", Arrays.asList(BANK));
        shadowOf(app.getSystemService(UsageStatsManager.class))
                .addEvent(BANK, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        NotificationService.startMonitoring(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), started.getComponent().getClassName());
        ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class, started)
                .create().startCommand(0, 1);
        assertEquals(31337, shadowOf(service.get()).getLastForegroundNotificationId());
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(AppLockActivity.class.getName(), lock.getComponent().getClassName());
        assertEquals(BANK, lock.getStringExtra("app_lock_package"));

        // an unlocked app stays unlocked while it keeps the foreground
        NotificationService.markAppUnlocked(BANK);
        idle(15000);
        assertNull(shadowOf(app).getNextStartedActivity());

        // the sync adapter starts the service for a registered device
        Robolectric.buildService(SyncService.class).create();
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void unlockWithTheStoredPattern() {
        setPattern(SIX);
        AppLockActivity.start(app, BANK);
        AppLockActivity activity = Robolectric.buildActivity(AppLockActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        idle(500);
        assertEquals("Bank", ((MenuRow) activity.findViewById(R.id.pattern_lock_menu_item_app_info)).getTitle());
        PatternView pattern = activity.findViewById(R.id.pattern_lock_pattern);

        assertTrue(draw(pattern, 3, 0, 1, 2, 5, 4, 7));
        assertFalse(activity.isFinishing());
        // the wrong drawing stays for a second, refusing input, then clears
        assertFalse(draw(pattern, 3, SIX));
        idle(1000);
        assertEquals(hashOf(3), pattern.getHash());
        assertTrue(draw(pattern, 3, SIX));
        assertTrue(activity.isFinishing());
        assertTrue(NotificationService.isRecentlyUnlocked(BANK));

        AppLockActivity.start(app, "com.a.zoo");
        AppLockActivity other = Robolectric.buildActivity(AppLockActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get();
        idle(500);
        other.findViewById(R.id.pattern_lock_btn_cancel).performClick();
        assertTrue(other.isFinishing());
        assertTrue(shadowOf(other).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(NotificationService.isRecentlyUnlocked("com.a.zoo"));
    }

    @Test
    public void warningWithoutUsageAccess() {
        setPattern(SIX);
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        AppInfo.checkProtection(app);
        assertNull(shadowOf(manager).getNotification(1002));
        usageAccess(false);
        AppInfo.checkProtection(app);
        Notification warning = shadowOf(manager).getNotification(1002);
        assertNotNull(warning);
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS",
                shadowOf(warning.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void hashIdentifiesSequenceAndGridSize() {
        assertEquals(hashOf(3, SIX), hashOf(3, SIX));
        assertNotEquals(hashOf(3, SIX), hashOf(3, 3, 4, 5, 2, 1, 0));
        assertNotEquals(hashOf(3, 0, 1, 2), hashOf(4, 0, 1, 2));
    }

    @Test
    public void unlockLastsTenSeconds() {
        NotificationService.markAppUnlocked(BANK);
        idle(9999);
        assertTrue(NotificationService.isRecentlyUnlocked(BANK));
        idle(1);
        assertFalse(NotificationService.isRecentlyUnlocked(BANK));
    }
}
