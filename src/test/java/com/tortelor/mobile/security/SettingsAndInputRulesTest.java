package com.tortelor.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rules the screens rest on: settings lists and flags, InputValidator errors. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndInputRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsStore settings = SettingsStore.getInstance(app);

    @Test
    public void listsAreStoredCopies() {
        assertTrue(settings.getList("call_blocker_blacklist").isEmpty());
        settings.putList("call_blocker_blacklist", Arrays.asList("+1", "+2"));
        settings.getList("call_blocker_blacklist").add("+3"); // a copy: not stored until putList
        assertEquals(Arrays.asList("+1", "+2"), SettingsStore.getInstance(app).getList("call_blocker_blacklist"));
    }

    @Test
    public void flagsToggleDisableAndRestore() throws Exception {
        assertFalse(settings.isEnabled("antivirus_scan_new"));
        settings.toggle("antivirus_scan_new");
        assertTrue(settings.isEnabled("antivirus_scan_new"));
        settings.toggle("antivirus_scan_new");
        assertFalse(settings.isEnabled("antivirus_scan_new"));
        settings.putBoolean("anti_theft_secure_wipe", true);
        settings.disable("anti_theft_secure_wipe");
        assertFalse(settings.isEnabled("anti_theft_secure_wipe"));

        // restored device settings read back through the typed getters
        settings.putAll(new JSONObject().put("call_blocker_private_numbers", true)
                .put("call_blocker_block_mode", 2).put("antivirus_last_scan", 1700000000000L)
                .put("app_lock_apps", new JSONArray(Arrays.asList("a.b"))));
        assertTrue(settings.isEnabled("call_blocker_private_numbers"));
        assertEquals(2, settings.getInt("call_blocker_block_mode"));
        assertEquals(1700000000000L, settings.getLong("antivirus_last_scan"));
        assertEquals(Arrays.asList("a.b"), settings.getList("app_lock_apps"));
        assertEquals("", settings.getString("_email"));
        assertEquals(0, settings.getInt("_email"));

        assertFalse(settings.isRegistered() || settings.isLoggedIn());
        settings.putString("device_id", "d1");
        settings.putString("_password", "x");
        assertTrue(settings.isRegistered() && settings.isLoggedIn());
    }

    private TextInputLayout field(String text) {
        Context themed = new ContextThemeWrapper(app, R.style.AppTheme);
        TextInputLayout layout = new TextInputLayout(themed);
        layout.addView(new TextInputEditText(themed));
        layout.getEditText().setText(text);
        return layout;
    }

    @Test
    public void validatorSetsTheErrorOfEachRefusal() {
        TextInputLayout f = field("");
        assertFalse(InputValidator.validate(app, f));
        assertEquals(app.getString(R.string.input_error_empty), f.getError().toString());
        f = field("ann@example");
        assertFalse(InputValidator.validateEmail(app, f));
        assertEquals(app.getString(R.string.input_error_email), f.getError().toString());
        f = field("12345");
        assertFalse(InputValidator.validatePassword(app, f));
        assertEquals(app.getString(R.string.input_error_password_short, 6), f.getError().toString());
        f.getEditText().setText("123456");
        assertTrue(InputValidator.validatePassword(app, f));
        assertNull(f.getError());
        assertTrue(InputValidator.validateEmail(app, field("ann@example.com")));
    }
}
