package com.tortelor.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.tortelor.backend.BackendServer;
import com.tortelor.mobile.security.activities.MainActivity;
import com.tortelor.mobile.security.services.NotificationService;
import com.tortelor.mobile.security.services.OverlayService;
import com.tortelor.mobile.security.views.MenuRow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Account, password flows, overlay and request queue against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Rule public FreshProcess fresh = new FreshProcess();
    private static final String WRONG = "The password is not correct.";
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private BackendServer server;
    private Application app;
    private SettingsStore settings;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(folder.getRoot());
        app = RuntimeEnvironment.getApplication();
        settings = SettingsStore.getInstance(app);
        settings.putString("api_base_url", server.getUrl());
        settings.putLong("privacy_policy_accepted", 1);
        settings.putBoolean("_permissions", true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static MainActivity start(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void show(MainActivity activity, MenuFragment fragment) {
        activity.switchFragment(fragment);
        idle();
    }

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private static TextInputLayout input(MainActivity activity, int id, String text) {
        TextInputLayout layout = activity.findViewById(id);
        if (text != null) layout.getEditText().setText(text);
        return layout;
    }

    /** Clicks as a user does: the 300 ms double-click guard of BaseActivity has passed. */
    private static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    private static String lastMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return text == null ? "" : text.getText().toString();
    }

    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
        return map;
    }

    /** Signs up on LoginFragment as a new user does; returns the activity showing the result. */
    private MainActivity register(String email, String password) throws Exception {
        MainActivity activity = start(null);
        show(activity, new LoginFragment());
        input(activity, R.id.login_input_email, email);
        input(activity, R.id.login_input_name, "Ann's phone");
        input(activity, R.id.login_input_password, password);
        click(activity.findViewById(R.id.login_btn_sign_up));
        waitFor(() -> settings.isRegistered());
        return activity;
    }

    @Test
    public void signUpRegistersTheDeviceAndShowsTheMenu() throws Exception {
        MainActivity activity = start(null);
        show(activity, new LoginFragment());
        input(activity, R.id.login_input_email, "ann@example.com");
        click(activity.findViewById(R.id.login_btn_sign_up));
        assertNotNull(input(activity, R.id.login_input_password, null).getError());
        assertFalse(settings.isRegistered());

        shadowOf(app).clearStartedServices();
        activity = register("ann@example.com", "secret1");
        final MainActivity shown = activity;
        waitFor(() -> shown.findViewById(R.id.main_content_frame).getVisibility() == View.GONE
                && shown.findViewById(R.id.main_menu_frame).getVisibility() == View.VISIBLE);
        assertEquals("Ann's phone", settings.getString("device_name"));
        assertEquals("ann@example.com", settings.getString("_email"));
        assertFalse(settings.getString("_device_auth").isEmpty());
        assertFalse(settings.getString("_password").contains("secret1"));
        assertTrue(AuthManager.checkPassword(app, "secret1"));
        List<String> started = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) started.add(intent.getComponent().getClassName());
        assertTrue(started.contains(NotificationService.class.getName()));
    }

    @Test
    public void signInAgainAsksThePasswordBeforeHiddenScreens() throws Exception {
        register("bob@example.com", "secret1");
        MainActivity activity = start(null);
        show(activity, new ParentalControlFragment());
        assertTrue(current(activity) instanceof LoginFragment);
        assertFalse(input(activity, R.id.login_input_email, null).isEnabled());
        View signIn = activity.findViewById(R.id.login_btn_sign_in);

        input(activity, R.id.login_input_password, "wrong12");
        click(signIn);
        waitFor(() -> WRONG.equals(lastMessage()));
        assertTrue(current(activity) instanceof LoginFragment);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(signIn);
        assertEquals(app.getString(R.string.login_error_password_invalid), lastMessage());
        input(activity, R.id.login_input_password, "secret1");
        click(signIn);
        assertTrue(current(activity) instanceof ParentalControlFragment);

        // a day after the last server check, the right password is checked by the server again
        shadowOf(cm).setActiveNetworkInfo(online);
        long old = System.currentTimeMillis() - 2 * 24 * 60 * 60 * 1000L;
        settings.putLong("_device_auth_time", old);
        MainActivity again = start(null);
        show(again, new ParentalControlFragment());
        input(again, R.id.login_input_password, "secret1");
        click(again.findViewById(R.id.login_btn_sign_in));
        waitFor(() -> settings.getLong("_device_auth_time") > old && current(again) instanceof ParentalControlFragment);
    }

    @Test
    public void passwordResetByTheMailedLink() throws Exception {
        register("cat@example.com", "secret1");
        MainActivity activity = start(null);
        show(activity, new LoginFragment());
        click(activity.findViewById(R.id.login_btn_reset_password));
        File mails = new File(folder.getRoot(), "mail");
        waitFor(() -> mails.list() != null && mails.list().length == 1);
        String mail = new String(Files.readAllBytes(mails.listFiles()[0].toPath()), "UTF-8");
        String link = mail.substring(mail.indexOf("mobilesecurity://")).trim();

        MainActivity reset = start(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(current(reset) instanceof NewPasswordFragment);
        input(reset, R.id.new_password_input_password_n, "newpass1");
        TextInputLayout confirm = input(reset, R.id.new_password_input_password_c, "newpass2");
        click(reset.findViewById(R.id.new_password_btn_change));
        assertEquals(app.getString(R.string.new_password_passwords_mismatch), confirm.getError());
        input(reset, R.id.new_password_input_password_c, "newpass1");
        click(reset.findViewById(R.id.new_password_btn_change));
        waitFor(() -> AuthManager.checkPassword(app, "newpass1"));
        assertFalse(AuthManager.checkPassword(app, "secret1"));
        assertEquals("cat@example.com", settings.getString("_email"));
    }

    @Test
    public void settingsSaveNameAndPasswordOnTheServer() throws Exception {
        register("dan@example.com", "secret1");
        MainActivity activity = start(null);
        show(activity, new SettingsFragment());
        MenuRow account = activity.findViewById(R.id.settings_menu_item_account);
        MenuRow subscription = activity.findViewById(R.id.settings_menu_item_subscription);
        assertEquals("dan@example.com", account.getTitle());
        assertEquals(AuthManager.getSubscriptionLabel(app), subscription.getTitle());
        assertTrue(((TextView) subscription.findViewById(R.id.menu_row_info)).getText().toString()
                .contains(app.getString(R.string.str_never)));
        View save = activity.findViewById(R.id.settings_btn_save_changes);

        click(save);
        assertNotNull(input(activity, R.id.settings_input_password, null).getError());
        input(activity, R.id.settings_input_password, "wrong12");
        click(save);
        waitFor(() -> WRONG.equals(lastMessage()));
        assertEquals("Ann's phone", settings.getString("device_name"));

        input(activity, R.id.settings_input_name, "Dan's tablet");
        input(activity, R.id.settings_input_password, "secret1");
        input(activity, R.id.settings_input_password_n, "secret2");
        input(activity, R.id.settings_input_password_c, "secret2");
        click(save);
        waitFor(() -> "Dan's tablet".equals(settings.getString("device_name")));
        ApiRequest signIn = new ApiRequest(app, "user/sign-in/dan@example.com", map("password", "secret2"));
        signIn.execute(true);
        assertTrue(signIn.isSuccess());
        assertEquals("Dan's tablet", signIn.getResponse().getJSONObject("device_settings").getString("device_name"));
    }

    private OverlayService overlayService;

    private View startOverlay() {
        OverlayService.startIfNeeded(app);
        Intent intent = shadowOf(app).getNextStartedService();
        while (!OverlayService.class.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(app).getNextStartedService(); // the protection started at sign-in may come first
        }
        overlayService = Robolectric.buildService(OverlayService.class, intent).create().startCommand(0, 1).get();
        ShadowWindowManagerImpl windows = Shadow.extract(overlayService.getSystemService(Context.WINDOW_SERVICE));
        View overlay = windows.getViews().get(windows.getViews().size() - 1);
        assertNotNull(overlay.findViewById(R.id.overlay_message));
        return overlay;
    }

    @Test
    public void aLockSentOverAShownMessageAsksThePassword() {
        settings.putString("_overlay_start", "1");
        View password = startOverlay().findViewById(R.id.overlay_password);
        assertEquals(View.INVISIBLE, password.getVisibility());
        settings.putString("_overlay_lock", "1");
        overlayService.onStartCommand(null, 0, 2);
        assertEquals(View.VISIBLE, password.getVisibility());
        OverlayService.stop();
    }

    @Test
    public void restoreDialogOutsideTheActivityRestoresTheSettings() throws Exception {
        JSONObject response = new JSONObject().put("device_id", "d9")
                .put("device_settings", new JSONObject().put("device_name", "Old phone"));
        AuthManager.onLoggedIn(app, "secret1", response);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Old phone", settings.getString("device_name"));
    }

    @Test
    public void remoteLockOverlayNeedsTheRightPassword() throws Exception {
        register("eve@example.com", "secret1");
        settings.putString("_overlay_start", "1");
        settings.putString("_overlay_message", "Found me? Call 555-0100");
        settings.putInt("_overlay_timer", 3);
        shadowOf(app).clearStartedServices();
        View overlay = startOverlay();
        Button dismiss = overlay.findViewById(R.id.overlay_dismiss);
        assertEquals("Found me? Call 555-0100", ((TextView) overlay.findViewById(R.id.overlay_message)).getText().toString());
        assertEquals(String.format(app.getString(R.string.anti_theft_overlay_btn_wait), 3), dismiss.getText().toString());
        assertFalse(dismiss.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(dismiss.isEnabled());
        dismiss.performClick();
        assertTrue(settings.getString("_overlay_start").isEmpty());

        // locked: only the password removes it; the server knows a newer one than the device
        ApiRequest change = new ApiRequest(app, "user/settings", map("name", "x", "password", "secret1", "new_password", "secret2"));
        change.execute(true);
        assertTrue(change.isSuccess());
        settings.putString("_overlay_start", "1");
        settings.putString("_overlay_lock", "1");
        overlay = startOverlay();
        TextView password = overlay.findViewById(R.id.overlay_password);
        dismiss = overlay.findViewById(R.id.overlay_dismiss);
        assertEquals(app.getString(R.string.anti_theft_overlay_btn_unlock), dismiss.getText().toString());
        password.setText("wrong12");
        dismiss.performClick();
        Thread.sleep(500);
        idle();
        assertEquals("1", settings.getString("_overlay_lock"));
        password.setText("secret2");
        dismiss.performClick();
        waitFor(() -> settings.getString("_overlay_lock").isEmpty() && settings.getString("_overlay_start").isEmpty());
        assertTrue(AuthManager.checkPassword(app, "secret2"));
    }

    private List<String> queue() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = AppDatabase.getDatabase(app).query("queue", null, null, null, null, null, "id ASC")) {
            while (c.moveToNext()) rows.add(c.getString(c.getColumnIndex("request")));
        }
        return rows;
    }

    @Test
    public void queueSendsInOrderAndStopsAtAFailure() throws Exception {
        // not registered yet: enqueued requests wait in the database
        Thread enqueue = new Thread(() -> {
            QueuedRequest.enqueue(app, "user/settings", map("name", "First", "password", "secret1"));
            QueuedRequest.enqueue(app, "user/coupon/FREE", null);
            QueuedRequest.enqueue(app, "user/settings", map("name", "Second", "password", "secret1"));
        });
        enqueue.start();
        enqueue.join();
        assertEquals(3, queue().size());

        register("fay@example.com", "secret1");
        QueuedRequest.processQueue(app);
        assertEquals(List.of("user/coupon/FREE", "user/settings"), queue());
        ApiRequest signIn = new ApiRequest(app, "user/sign-in/fay@example.com", map("password", "secret1"));
        signIn.execute(true);
        assertEquals("First", signIn.getResponse().getJSONObject("device_settings").getString("device_name"));
    }

    @Test
    public void passwordIsStoredEncryptedAndVerified() throws Exception {
        AuthManager.onLoggedIn(app, "pässword1", new JSONObject("{\"device_id\":\"d1\"}"));
        String stored = settings.getString("_password");
        assertTrue(AuthManager.checkPassword(app, "pässword1"));
        assertFalse(AuthManager.checkPassword(app, "pässword2"));
        assertFalse(AuthManager.checkPassword(app, ""));
        AuthManager.onLoggedIn(app, "pässword1", new JSONObject());
        assertFalse(stored.equals(settings.getString("_password")));
        byte[] tampered = Base64.decode(stored, Base64.DEFAULT);
        tampered[tampered.length - 1] ^= 1;
        settings.putString("_password", Base64.encodeToString(tampered, Base64.DEFAULT));
        assertFalse(AuthManager.checkPassword(app, "pässword1"));
    }

    @Test
    public void refusedAndFailedRequestsRunTheErrorCallbackAndShowAMessage() throws Exception {
        MainActivity activity = start(null);
        boolean[] calls = new boolean[2];
        ApiRequest refused = new ApiRequest(activity, "user/coupon/FREE")
                .setSuccessCallback(() -> calls[0] = true).setErrorCallback(() -> calls[1] = true);
        refused.send();
        waitFor(() -> calls[1]);
        assertFalse(calls[0]);
        assertFalse(refused.isSuccess());
        assertEquals("This coupon is not valid.", lastMessage());

        settings.putString("api_base_url", "http://127.0.0.1:1/");
        calls[1] = false;
        ApiRequest failed = new ApiRequest(activity, "user/sign-in/x@example.com", map("password", "secret1"))
                .setSuccessCallback(() -> calls[0] = true).setErrorCallback(() -> calls[1] = true);
        failed.send();
        waitFor(() -> calls[1]);
        assertFalse(calls[0]);
        assertEquals(0, failed.getResponse().length());
        assertEquals(app.getString(R.string.str_no_internet_connection), lastMessage());
    }
}
