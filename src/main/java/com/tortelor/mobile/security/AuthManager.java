package com.tortelor.mobile.security;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Arrays;

import org.json.JSONObject;

public final class AuthManager {

  /** Handles a successful login event.
   *
   * @param context The context; if it is the main activity, the pending fragment is shown afterwards.
   * @param password The password entered by the user.
   * @param response The json response from the server.
   */
  public static void onLoggedIn(Context context, String password, JSONObject response) {
    final SettingsStore store = SettingsStore.getInstance(context);
    // Read before any session value is written below, so the branch follows the registration state
    // at the moment of login.
    final Boolean isNewRegistration = !store.isRegistered();
    // store password
    savePassword(context, password);
    // store session info
    store.putString("_device_auth", response.optString("_device_auth"));
    store.putLong("_device_auth_time", System.currentTimeMillis());
    // Device id and join time are stored only on first registration; a later login keeps the
    // earlier values.
    if (isNewRegistration) {
      store.putString("device_id", response.optString("device_id"));
      store.putLong("_account_join", response.optLong("_account_join"));
      ActivityTracker.getInstance().logRegistered(new RegisteredEvent());
    } else {
      // write event
      ActivityTracker.getInstance().logLoggedIn(new LoggedInEvent());
    }
    // Protection starts on every login, before any restore prompt, so it runs whatever the user
    // picks there.
    MobileSecurity.startProtection(context);
    // ask to restore backup if available
    final JSONObject deviceSettings = response.optJSONObject("device_settings");
    // The restore prompt appears only for a new registration with non-empty server settings;
    // otherwise the pending fragment is shown at once.
    if (!isNewRegistration || deviceSettings == null || deviceSettings.length() == 0) {
      if (context instanceof BaseActivity) {
        ((BaseActivity) context).showPendingFragment();
      }
      return;
    }
    // show 'restore settings' dialog
    new AlertDialog.Builder(context)
            .setTitle(R.string.login_restore_settings)
            .setCancelable(false)
            .setPositiveButton(android.R.string.yes, (d, id) -> {
              BaseActivity.dismissDialog(d);
              store.putAll(deviceSettings);
              if (context instanceof BaseActivity) {
                ((BaseActivity) context).showPendingFragment();
              }
            })
            .setNegativeButton(android.R.string.no, (d, id) -> {
              BaseActivity.dismissDialog(d);
              if (context instanceof BaseActivity) {
                ((BaseActivity) context).showPendingFragment();
              }
            })
            .create().show();
  }

  public static Boolean isPremium(final Context context) {
    SettingsStore store = SettingsStore.getInstance(context);
    // Premium only while the stored expiry time in milliseconds is later than now.
    return store.getLong("__ae") > System.currentTimeMillis();
  }

  /** Get the subscription label 'Subscription: Free' or 'Subscription: Premium'.
   *
   * @param context The application context.
   * @return An user friendly subscription label.
   */
  public static String getSubscriptionLabel(final Context context) {
    return ResourceUtils.getLabelPair(context, R.string.subscription, isPremium(context) ? R.string.subscription_premium : R.string.subscription_free);
  }

  public static String getDeviceName() {
    // The match is case-sensitive; manufacturer "acme" with model "X1" gives "Acme X1", and the
    // model itself is never capitalized in that branch.
    if (Build.MODEL.startsWith(Build.MANUFACTURER)) {
      return capitalizeWords(Build.MODEL);
    } else {
      return capitalizeWords(Build.MANUFACTURER) + " " + Build.MODEL;
    }
  }

  /**
   * Uppercases the first letter after each whitespace, leaving other characters as they are. A
   * non-letter does not end the pending capitalization, so "-a" becomes "-A". Null or empty input
   * is returned unchanged.
   */
  private static String capitalizeWords(final String string) {
    if (TextUtils.isEmpty(string)) {
      return string;
    }
    final char[] chars = string.toCharArray();
    boolean capitalizeNext = true;
    StringBuilder builder = new StringBuilder();
    for (final char c : chars) {
      if (capitalizeNext && Character.isLetter(c)) {
        // capitalize first letter of next word
        builder.append(Character.toUpperCase(c));
        capitalizeNext = false;
        continue;
      } else if (Character.isWhitespace(c)) {
        // remember to check next character (which should start the next word)
        capitalizeNext = true;
      }
      builder.append(c);
    }
    return builder.toString();
  }

  /**
   * The key is derived from the password itself, so only the same password can decrypt the stored
   * value; checkPassword depends on this. On any failure the stored value is left as it was.
   */
  private static void savePassword(final Context context, final String password) {
    // store encrypted password
    try {
      // The encoding must match checkPassword, which compares the raw bytes.
      byte[] passwordBytes = password.getBytes("UTF-16");
      byte[] key = SecureCipher.deriveKey(passwordBytes);
      SecureCipher secureCipher = new SecureCipher(key);
      byte[] s64bytes = Base64.encode(secureCipher.encrypt(passwordBytes), Base64.DEFAULT);
      // remove any leading or trailing whitespace
      String s64 = new String(s64bytes, "UTF-8");
      // Base64.DEFAULT ends the output with a line break; the decoder in checkPassword reads the
      // trimmed form as well.
      SettingsStore.getInstance(context).putString("_password", s64.trim());
    } catch (Exception e) {
      // ignore
    }
  }

  /**
   * Returns false for an empty password and for any exception, including a GCM authentication
   * failure when a wrong password derives a different key.
   */
  public static Boolean checkPassword(final Context context, final String password) {
    if (password.isEmpty()) {
      return false;
    }
    try {
      // derive the key from the password the user has entered
      byte[] passwordBytes = password.getBytes("UTF-16");
      byte[] key = SecureCipher.deriveKey(passwordBytes);
      byte[] keyEnc = SettingsStore.getInstance(context)
              .getString("_password")
              .getBytes("UTF-8");
      // decrypt the stored password, compare if result matches the entered password
      byte[] encrypted = Base64.decode(keyEnc, Base64.DEFAULT);
      SecureCipher secureCipher = new SecureCipher(key);
      byte[] plain = secureCipher.decrypt(encrypted);
      return Arrays.equals(plain, passwordBytes);
    } catch (Exception e) {
      // ignore
    }
    return false;
  }
}
