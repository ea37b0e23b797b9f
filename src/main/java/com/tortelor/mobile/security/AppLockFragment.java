/*
 * Manages app locking: a usage-access row, a spinner that chooses the unlock pattern size (0 for
 * none), and a list of apps kept under "app_lock_apps". Choosing a non-zero size opens a two-pass
 * dialog. It records a pattern, asks for it again, and saves the size and pattern hash only when
 * both match; choosing zero removes both. refresh() shows the pattern row and app list only when
 * usage access is granted (always assumed before Lollipop), and it starts or stops
 * NotificationService monitoring depending on whether a pattern is set. Static helpers post a
 * warning notification and build a StatusIndicator without any views.
 */
package com.tortelor.mobile.security;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tortelor.mobile.security.services.NotificationService;
import com.tortelor.mobile.security.views.MenuRow;
import com.tortelor.mobile.security.views.PatternView;

import java.util.ArrayList;

public final class AppLockFragment extends MenuFragment {

    private MenuRow usageAccessRow;
    private MenuRow patternRow;
    private Spinner patternSpinner;
    private AppListAdapter appListAdapter;
    private RecyclerView appList;
    /**
     * Maps pattern sizes (keys) to spinner labels, in spinner order. Key 0 stands for no pattern.
     */
    private SparseArray<String> patternLabels;
    /**
     * The pattern dialog that is open, or null. Every path that dismisses it also clears this
     * field.
     */
    private AlertDialog patternDialog;
    /**
     * Empty during the first drawing pass. After the user confirms the first drawing, it holds
     * that drawing's hash until the second pass matches or fails.
     */
    private String pendingPattern = "";

    public AppLockFragment() {
        this.hideMenu = true;
        this.titleRes = R.string.menu_app_lock;
        this.startTitleRes = this.titleRes;
        this.infoRes = R.string.app_lock_info;
        this.iconRes = R.drawable.ic_main_menu_app_lock;
    }

    /**
     * Does nothing before Lollipop. Otherwise, it posts notification 1002 only when a pattern size
     * is set but usage access is missing. Tapping the notification opens the system usage-access
     * settings; FLAG_UPDATE_CURRENT updates any matching pending intent that already exists.
     */
    public static void showAppLockWarning(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        SettingsStore settings = SettingsStore.getInstance(context);

        if (settings.getInt("app_lock_pattern_size") > 0 && !IntentUtils.isUsageAccessGranted(context)) {
            NotificationCompat.Builder notification = NotificationHelper.buildNotification(context, context.getString(R.string.menu_app_lock), ResourceUtils.getLabelPair(context, R.string.app_lock_usage_access,
                    R.string.str_disabled), 0, true);
            notification.setContentIntent(PendingIntent.getActivity(context, 4004, IntentUtils.createIntent("android.settings.USAGE_ACCESS_SETTINGS"), PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationHelper.showNotification(context, 1002, notification);
        }
    }

    /**
     * On Lollipop and later, missing usage access returns level 3 at once, with that line as the
     * only text. Otherwise the level is 2 when there is no pattern or no protected apps, and 1
     * when both are present. Example: a pattern is set but the list is empty, so the level is 2,
     * with the pattern label and a zero-count plural line.
     */
    public static StatusIndicator getAppLockStatus(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !IntentUtils.isUsageAccessGranted(context)) {
            return new StatusIndicator(3, ResourceUtils.getLabelPair(context, R.string.app_lock_usage_access, R.string.str_disabled));
        }
        ArrayList<String> texts = new ArrayList<>();
        int patternLength = settings.getInt("app_lock_pattern_size");
        int protectedApps = settings.getList("app_lock_apps").size();
        int status = (patternLength == 0 || protectedApps == 0) ? 2 : 1;
        texts.add(ResourceUtils.getStringArrayMap(context, R.array.app_lock_status_int, R.array.app_lock_status_txt).get(patternLength));
        // The count is used both to pick the plural form and as its format argument.
        texts.add(context.getResources().getQuantityString(R.plurals.status_app_lock_plural_protected_apps, protectedApps, protectedApps));
        return new StatusIndicator(status, TextUtils.join("\n", texts).trim());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_app_lock, container, false);
        this.usageAccessRow = this.rootView.findViewById(R.id.app_lock_menu_item_usage_access);
        this.patternRow = this.rootView.findViewById(R.id.app_lock_menu_item_pattern);
        this.patternSpinner = this.rootView.findViewById(R.id.app_lock_pattern_spinner);
        this.appList = this.rootView.findViewById(R.id.app_lock_app_list);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.appListAdapter = new AppListAdapter(this.host, null, "app_lock_apps");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.host);
        layoutManager.setInitialPrefetchItemCount(10);
        layoutManager.setItemPrefetchEnabled(true);
        this.appList.setHasFixedSize(true);
        this.appList.setItemViewCacheSize(10);
        this.appList.setDrawingCacheEnabled(true);
        this.appList.setLayoutManager(layoutManager);
        this.patternLabels = ResourceUtils.getStringArrayMap(this.host, R.array.app_lock_status_int, R.array.app_lock_status_txt);
        // Restores the saved size before the listener is attached on the next line.
        this.patternSpinner.setSelection(this.patternLabels.indexOfKey(this.settings.getInt("app_lock_pattern_size")), false);
        this.patternSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The key at the chosen position is the pattern size. Zero clears both the size
                // and the hash at once. A non-zero size opens the dialog, and nothing is saved
                // until the second drawing matches the first.
                int length = AppLockFragment.this.patternLabels.keyAt(position);
                if (length == 0) {
                    AppLockFragment.this.settings.remove("app_lock_pattern_size");
                    AppLockFragment.this.settings.remove("app_lock_pattern_hash");
                    AppLockFragment.this.refresh();
                } else {
                    AppLockFragment.this.showPatternDialog(length);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);

        NotificationService.markAppUnlocked("com.android.settings");

        switch (view.getId()) {
            case R.id.app_lock_menu_item_pattern:
                this.patternSpinner.performClick();
                break;
            case R.id.app_lock_menu_item_usage_access:
                // The row is normally hidden before Lollipop, but this hides it again if it is
                // clicked. From Lollipop on, the click opens the system usage-access settings.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    this.usageAccessRow.setVisibility(View.GONE);
                } else {
                    startActivityForResult(IntentUtils.createIntent("android.settings.USAGE_ACCESS_SETTINGS"), 0);
                }
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        // The adapter is reloaded and then detached. It is attached again below only when a
        // pattern is set, so the list stays empty otherwise.
        this.appListAdapter.reload();
        this.appList.setAdapter(null);

        boolean usageAccess;
        // Before Lollipop, usage access is treated as granted and its row is hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            usageAccess = true;
            this.usageAccessRow.setVisibility(View.GONE);
        } else {
            usageAccess = IntentUtils.isUsageAccessGranted(this.host);
            this.usageAccessRow.setVisibility(View.VISIBLE);
            this.usageAccessRow.setStatusFromFlag(usageAccess, 3);
        }

        // Without usage access, the pattern row is hidden, and monitoring is neither started nor
        // stopped in this branch.
        if (usageAccess) {
            this.patternRow.setVisibility(View.VISIBLE);
            Integer patternLength = this.settings.getInt("app_lock_pattern_size");
            this.patternRow.setInfo(this.patternLabels.get(patternLength));
            this.patternRow.setStatusFromFlag(patternLength > 0, 3);
            // Monitoring follows whether a pattern is set: it starts when the size is above 0 and
            // stops at 0.
            if (patternLength > 0) {
                this.appList.setAdapter(this.appListAdapter);
                NotificationService.startMonitoring(this.host);
            } else {
                NotificationService.stopMonitoring();
            }
        } else {
            this.patternRow.setVisibility(View.GONE);
        }
    }

    @SuppressLint("InflateParams")
    private void showPatternDialog(final int size) {
        // Clearing the pending pattern makes the first completed drawing count as a recording
        // pass. The dialog is cancelable, so the back key or a touch outside closes it through the
        // dismiss listener alone.
        this.pendingPattern = "";

        LayoutInflater inflater = this.host.getLayoutInflater();
        final View view = FontHelper.inflateWithFonts(inflater, R.layout.dialog_pattern_change, null, false);
        this.patternDialog = new AlertDialog.Builder(this.host).setView(view).setCancelable(true).create();
        this.patternDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.patternDialog.show();

        final TextView title = view.findViewById(R.id.pattern_change_title);
        final Button nextButton = view.findViewById(R.id.pattern_change_next);
        final Button cancelButton = view.findViewById(R.id.pattern_change_cancel);
        // The minimum of 6 points shown in this message must match the count check in
        // onPatternComplete.
        final String message = String.format(getString(R.string.app_lock_pattern_short), 6);

        final PatternView pattern = view.findViewById(R.id.pattern_change_pattern);
        pattern.setPatternSize(size);
        pattern.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                title.setText(getString(R.string.app_lock_pattern_release));
            }

            @Override
            public void onPatternComplete(int count) {
                // first pass records the pattern, second pass must repeat it
                if (pendingPattern.isEmpty()) {
                    // Drawings with fewer than six points are rejected with the message. Example:
                    // 5 points marks the pattern wrong and keeps Next disabled; 6 points enables
                    // Next to confirm.
                    if (count < 6) {
                        title.setText(message);
                        pattern.setDisplayMode(PatternView.DisplayMode.Wrong);
                        nextButton.setEnabled(false);
                    } else {
                        title.setText(getString(R.string.app_lock_pattern_recorded));
                        nextButton.setEnabled(true);
                        nextButton.setOnClickListener(view1 -> confirmPattern(pattern, title, nextButton, view1));
                    }
                } else {
                    // The second drawing's hash must equal the stored one. On a match, Next saves.
                    // On a mismatch, the stored hash is cleared, so the next drawing starts over
                    // as a first pass.
                    if (pattern.getHash().equals(pendingPattern)) {
                        title.setText(R.string.app_lock_pattern_new);
                        pattern.setDisplayMode(PatternView.DisplayMode.Animate);
                        nextButton.setEnabled(true);
                        nextButton.setOnClickListener(view1 -> saveAndClose(size, view1));
                    } else {
                        pendingPattern = "";
                        title.setText(R.string.app_lock_pattern_error);
                        pattern.setDisplayMode(PatternView.DisplayMode.Wrong);
                        nextButton.setEnabled(false);
                    }
                }
            }

            // Stores the first drawing's hash and clears the view for the second pass. Next stays
            // disabled until that pass matches.
            private void confirmPattern(PatternView pattern, TextView title, Button nextButton, View view) {
                pendingPattern = pattern.getHash();
                pattern.clear();
                title.setText(R.string.app_lock_pattern_confirm);
                nextButton.setEnabled(false);
            }

            // Saves the size first and then the confirmed hash, closes the dialog, and calls
            // refresh(), which shows the pattern status and starts monitoring.
            private void saveAndClose(int size, View view) {
                settings.putInt("app_lock_pattern_size", size);
                settings.putString("app_lock_pattern_hash", pendingPattern);
                BaseActivity.dismissDialog(AppLockFragment.this.patternDialog);
                patternDialog = null;
                refresh();
            }
        });
        // Cancel resets the spinner; any dismissal, whether by cancel, save, back or an outside
        // touch, then ends in refresh().
        cancelButton.setOnClickListener(view1 -> onPatternCancel(view1));
        this.patternDialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));
    }

    private void onPatternCancel(View view) {
        // Cancelling resets the spinner to the saved size without a callback, and the saved
        // setting stays as it was.
        AdapterView.OnItemSelectedListener listener = this.patternSpinner.getOnItemSelectedListener();
        // Detaching the listener keeps the reset from reaching onItemSelected. Otherwise the reset
        // would reopen the dialog for a non-zero size or clear the pattern for size 0.
        this.patternSpinner.setOnItemSelectedListener(null);
        this.patternSpinner.setSelection(this.patternLabels.indexOfKey(this.settings.getInt("app_lock_pattern_size")), false);
        this.patternSpinner.setOnItemSelectedListener(listener);
        BaseActivity.dismissDialog(this.patternDialog);
        this.patternDialog = null;
    }

    private void onDialogDismissed(DialogInterface dialog) {
        refresh();
    }

    /**
     * Closes any open dialog before the view is torn down and clears the reference, so no dialog
     * stays tied to a destroyed view.
     */
    @Override
    public void onDestroyView() {
        BaseActivity.dismissDialog(this.patternDialog);
        this.patternDialog = null;
        super.onDestroyView();
    }
}
