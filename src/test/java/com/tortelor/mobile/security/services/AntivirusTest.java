package com.tortelor.mobile.security.services;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tortelor.backend.BackendServer;
import com.tortelor.mobile.security.AntivirusFragment;
import com.tortelor.mobile.security.AppDatabase;
import com.tortelor.mobile.security.AppInfo;
import com.tortelor.mobile.security.FreshProcess;
import com.tortelor.mobile.security.HashUtils;
import com.tortelor.mobile.security.MenuFragment;
import com.tortelor.mobile.security.PrivacyAdvisorFragment;
import com.tortelor.mobile.security.R;
import com.tortelor.mobile.security.SelectionListFragment;
import com.tortelor.mobile.security.SettingsStore;
import com.tortelor.mobile.security.SplashFragment;
import com.tortelor.mobile.security.WorkerReceiver;
import com.tortelor.mobile.security.activities.MainActivity;
import com.tortelor.mobile.security.views.MenuRow;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** Apps table, antivirus scan and upload, privacy advisor against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AntivirusTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    @Rule public FreshProcess fresh = new FreshProcess();
    private BackendServer server;
    private File data;
    private Application app;
    private SettingsStore settings;

    @Before
    public void setUp() throws Exception {
        data = folder.newFolder("server");
        server = BackendServer.start(data);
        app = RuntimeEnvironment.getApplication();
        settings = SettingsStore.getInstance(app);
        settings.putString("api_base_url", server.getUrl());
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    /** Installs an app whose APK holds the text (or is the pipe slow.apk: null text); returns the APK's SHA-256. */
    private String install(String pkg, String label, String text, String... permissions) throws Exception {
        File apk = new File(folder.getRoot(), text == null ? "slow.apk" : pkg + ".apk");
        if (text != null) Files.write(apk.toPath(), text.getBytes(UTF_8));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        return text == null ? null : HashUtils.sha256Hex(text);
    }

    private void malware(String sum) throws Exception {
        Files.write(new File(data, "malware.txt").toPath(), (sum + "\n").getBytes(UTF_8));
    }

    /** type -1: offline. */
    private static void network(int type) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static MainActivity screen(MenuFragment fragment) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.switchFragment(fragment);
        idle();
        return activity;
    }

    private static void click(View view) {
        idle(1);
        view.performClick();
        idle();
    }

    private static Object current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String string(int id) {
        return app.getString(id);
    }

    /** The next start of the service, passing over others (uploads started after a scan). */
    private Intent nextService(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !service.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(intent);
        return intent;
    }

    /** Runs the scan the app asked for, on this thread. */
    private void scan() {
        Intent intent = nextService(AntivirusService.class);
        Robolectric.buildService(AntivirusService.class, intent).create().get().onHandleIntent(intent);
        idle();
    }

    @Test
    public void antivirusScreenStartsShowsAndStopsTheScan() throws Exception {
        File fifo = new File(folder.getRoot(), "slow.apk");
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        install("a.slow", "Slow", null);
        malware(install("b.bad", "Bad", "bad"));
        AppInfo.checkProtection(app);
        MainActivity activity = screen(new AntivirusFragment());
        View root = activity.getWindow().getDecorView(), button = root.findViewById(R.id.antivirus_btn_scan);

        network(-1);
        click(button);
        assertEquals(string(R.string.str_no_internet_connection), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(app).getNextStartedService());

        // the first APK, a pipe, holds the scan until written
        network(ConnectivityManager.TYPE_MOBILE);
        click(button);
        Intent intent = nextService(AntivirusService.class);
        AntivirusService service = Robolectric.buildService(AntivirusService.class, intent).create().get();
        Thread thread = new Thread(() -> service.onHandleIntent(intent));
        thread.start();
        waitFor(() -> text(root, R.id.antivirus_scan_info).equals("Slow"));
        assertEquals(string(R.string.antivirus_btn_scan_stop), text(root, R.id.antivirus_btn_scan));
        click(button);
        try (FileOutputStream out = new FileOutputStream(fifo)) {
            out.write(1);
        }
        thread.join();
        idle();
        assertEquals(string(R.string.antivirus_scan_stopped), text(root, R.id.antivirus_scan_info));
        assertEquals(string(R.string.antivirus_btn_scan_start), text(root, R.id.antivirus_btn_scan));
        assertEquals(0, settings.getLong("antivirus_last_scan"));
        assertEquals(View.GONE, activity.findViewById(R.id.antivirus_menu_item_malware).getVisibility());

        click(button);
        scan();
        assertEquals(string(R.string.antivirus_scan_completed), text(root, R.id.antivirus_scan_info));
        assertTrue(settings.getLong("antivirus_last_scan") > 0);
        View malwareRow = activity.findViewById(R.id.antivirus_menu_item_malware);
        assertEquals(View.VISIBLE, malwareRow.getVisibility());
        assertEquals("1", text(root, R.id.menu_number_status));
        click(malwareRow);
        assertTrue(current(activity) instanceof SelectionListFragment);
        activity.onBackPressed();
        idle();

        server.stop();
        server = null;
        click(activity.findViewById(R.id.antivirus_btn_scan));
        scan();
        assertEquals(string(R.string.antivirus_scan_error), text(root, R.id.antivirus_scan_info));
    }

    @Test
    public void antivirusScreenStoresItsSettings() throws Exception {
        MainActivity activity = screen(new AntivirusFragment());
        View scanNew = activity.findViewById(R.id.antivirus_menu_item_scan_new);
        click(scanNew);
        assertTrue(settings.isEnabled("antivirus_scan_new"));
        assertEquals(string(R.string.str_enabled), text(scanNew, R.id.menu_row_info));

        ((Spinner) activity.findViewById(R.id.antivirus_auto_scan_spinner)).setSelection(3);
        idle();
        assertEquals(7, settings.getInt("antivirus_auto_scan"));
        assertEquals(app.getResources().getStringArray(R.array.antivirus_auto_scan_txt)[3],
                text(activity.findViewById(R.id.antivirus_menu_item_auto_scan), R.id.menu_row_info));

        ((Spinner) activity.findViewById(R.id.antivirus_auto_upload_spinner)).setSelection(1);
        idle();
        assertEquals(1, settings.getInt("antivirus_auto_upload"));
        nextService(UploadService.class);
        assertTrue(text(activity.findViewById(R.id.antivirus_menu_item_auto_upload), R.id.menu_row_info).endsWith(app.getResources().getStringArray(R.array.antivirus_unknown_apps_upload_txt)[1]));
    }

    @Test
    public void scanFlagsExactlyTheMalwareAppAndNotifies() throws Exception {
        install("c.good", "Good", "good");
        malware(install("c.bad", "Bad", "bad"));
        install("c.new", "New", "new");
        Files.write(new File(data, "uploads/" + HashUtils.sha256Hex("good")).toPath(), "good".getBytes(UTF_8));
        settings.putInt("antivirus_auto_scan", 7);
        settings.putLong("antivirus_last_scan", System.currentTimeMillis());
        settings.putInt("antivirus_auto_upload", 2);
        AppInfo.checkProtection(app);
        settings.putBoolean("antivirus_scan_new", true);
        assertEquals(1, AntivirusFragment.getStatus(app).getStatus());

        AntivirusService.start(app);
        scan();
        assertEquals(Collections.singleton("c.bad"), AppInfo.loadApps(app, "detection > 0").keySet());
        assertEquals(Collections.singleton("c.new"), AppInfo.loadApps(app, "upload > 0").keySet());
        assertEquals(3, AntivirusFragment.getStatus(app).getStatus());
        Notification threat = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1006);
        assertEquals(string(R.string.status_antivirus_malware_found), threat.extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(app).getNextStartedService()); // upload mode "never"
    }

    /** Runs UploadService; true when the file reached the server. */
    private boolean upload(int mode, int network, String sum) {
        settings.putInt("antivirus_auto_upload", mode);
        network(network);
        Robolectric.buildService(UploadService.class).create().get().onHandleIntent(new Intent());
        return new File(data, "uploads/" + sum).exists();
    }

    @Test
    public void uploadFollowsModeAndConnectionAndSchedulesTheCheck() throws Exception {
        String sum = install("u.one", "One", "one");
        AppInfo.checkProtection(app);
        AntivirusService.start(app);
        scan();
        assertEquals(1, AppInfo.countMatching(app, "upload > 0"));

        assertFalse(upload(2, ConnectivityManager.TYPE_WIFI, sum));
        assertFalse(upload(1, -1, sum));
        assertFalse(upload(0, ConnectivityManager.TYPE_MOBILE, sum));
        assertTrue(upload(0, ConnectivityManager.TYPE_WIFI, sum));
        assertEquals(0, AppInfo.countMatching(app, "upload > 0"));

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Intent check = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), check.getComponent().getClassName());
        assertEquals(1, AppInfo.countMatching(app, "detection < 0"));
        Robolectric.buildService(AlarmService.class, check).create().get().onHandleIntent(check);
        assertEquals(0, AppInfo.countMatching(app, "detection < 0"));

        sum = install("u.two", "Two", "two");
        AppInfo.checkProtection(app);
        AntivirusService.start(app);
        scan();
        assertTrue(upload(1, ConnectivityManager.TYPE_MOBILE, sum));
    }

    @Test
    public void privacyAdvisorCountsAndListsAppsByPermission() throws Exception {
        install("p.one", "Zeta", "1", "android.permission.READ_CONTACTS", "android.permission.SEND_SMS");
        install("p.two", "alpha", "2", "android.permission.WRITE_CONTACTS");
        install("p.three", "Mid", "3", "android.permission.CALL_PHONE");
        install("p.four", "None", "4");
        AppInfo.checkProtection(app);
        MainActivity activity = screen(new PrivacyAdvisorFragment());
        int[] rows = {R.id.privacy_advisor_menu_item_contacts, R.id.privacy_advisor_menu_item_send_sms,
                R.id.privacy_advisor_menu_item_call_phone, R.id.privacy_advisor_menu_item_location};
        String[] counts = {"2", "1", "1", "0"};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(counts[i], text(activity.findViewById(rows[i]), R.id.menu_number_status));
        }

        click(activity.findViewById(R.id.privacy_advisor_menu_item_contacts));
        idle(1);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(2, list.getChildCount());
        assertEquals("alpha", ((MenuRow) list.getChildAt(0)).getTitle());
        assertEquals("Zeta", ((MenuRow) list.getChildAt(1)).getTitle());
        list.getChildAt(0).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals(Uri.parse("package:p.two"), details.getData());
    }

    @Test
    public void statusRulesAndFilters() throws Exception {
        settings.putBoolean("antivirus_scan_new", true);
        settings.putInt("antivirus_auto_scan", 7);
        assertEquals(2, AntivirusFragment.getStatus(app).getStatus()); // never scanned
        settings.putLong("antivirus_last_scan", System.currentTimeMillis());
        assertEquals(1, AntivirusFragment.getStatus(app).getStatus());
        settings.putInt("antivirus_auto_scan", 0);
        assertEquals(2, AntivirusFragment.getStatus(app).getStatus());
        settings.putBoolean("antivirus_scan_new", false);
        assertEquals(3, AntivirusFragment.getStatus(app).getStatus());
        assertEquals(1, PrivacyAdvisorFragment.buildSummary(app).getStatus());

        install("f.acc", "Acc", "acc", "android.permission.GET_ACCOUNTS", "android.permission.INTERNET");
        AppInfo.checkProtection(app);
        assertEquals(2, PrivacyAdvisorFragment.buildSummary(app).getStatus());
        install("f.log", "Log", "log", "android.permission.READ_CALL_LOG");
        AppInfo.checkProtection(app);
        assertEquals(1, AppInfo.countMatching(app, "Permissions LIKE '%CALL_LOG%'"));
        assertEquals(0, AppInfo.countMatching(app, "Permissions LIKE '%SEND_SMS%'"));
        assertEquals(2, PrivacyAdvisorFragment.buildSummary(app).getStatus());
        install("f.sms", "Sms", "sms", "android.permission.SEND_SMS");
        AppInfo.checkProtection(app);
        assertEquals(3, PrivacyAdvisorFragment.buildSummary(app).getStatus());
    }

    @Test
    public void packageAddedRecordsAndScansTheNewApp() throws Exception {
        install("w.old", "Old", "old");
        AppInfo.checkProtection(app);
        settings.putBoolean("antivirus_scan_new", true);
        malware(install("w.new", "New", "new"));
        shadowOf(app).clearStartedServices();
        // explicit: Robolectric drops the "package" scheme of manifest filters
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:w.new")).setClass(app, WorkerReceiver.class));
        waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        assertNotNull(AppInfo.getByPackage(app, "w.new"));
        Intent intent = nextService(AntivirusService.class);
        assertEquals(Arrays.asList("w.new"), intent.getStringArrayListExtra("packages"));
        Robolectric.buildService(AntivirusService.class, intent).create().get().onHandleIntent(intent);
        assertEquals(1, AppInfo.countMatching(app, "detection > 0"));
        assertEquals(0, AppInfo.countMatching(app, "detection < 0")); // w.old was not asked about
    }

    @Test
    public void launchChecksTheInstalledAppsBehindTheSplash() throws Exception {
        install("l.one", "One", "one");
        install("l.two", "Two", "two");
        malware(install("l.bad", "Bad", "bad"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        waitFor(() -> AppInfo.countMatching(app, null) == 3 && !AppInfo.isBusy());
        idle(1);
        assertFalse(current(activity) instanceof SplashFragment);
        AntivirusService.start(app);
        scan();
        assertEquals(1, AppInfo.countMatching(app, "detection > 0"));
    }

    @Test
    public void bootRestartsTheProtectionOfARegisteredDevice() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, WorkerReceiver.class);
        app.sendBroadcast(boot);
        idle();
        assertNull(alarms.getNextScheduledAlarm());
        settings.putString("device_id", "d1");
        app.sendBroadcast(boot);
        idle();
        assertNotNull(nextService(NotificationService.class));
        Intent check = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(WorkerReceiver.class.getName(), check.getComponent().getClassName());
        waitFor(() -> !AppInfo.isBusy());
    }

    @Test
    public void splashWaitsWhileBusy() throws Exception {
        install("s.app", "App", "app");
        SQLiteDatabase db = AppDatabase.getDatabase(app);
        db.beginTransaction(); // the check waits for the database
        Thread check = new Thread(() -> AppInfo.checkProtection(app));
        check.start();
        waitFor(AppInfo::isBusy);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle(3);
        assertTrue(current(activity) instanceof SplashFragment);
        db.endTransaction();
        check.join();
        idle(1);
        assertFalse(current(activity) instanceof SplashFragment);
    }
}
