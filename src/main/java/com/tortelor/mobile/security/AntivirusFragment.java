/*
 * Shows the antivirus screen: a scan button with a progress bar and status text, and rows for
 * scanning new apps, the auto-scan interval, the auto-upload mode and found malware. The spinners
 * and row clicks write to the inherited settings store, and each change ends in refresh(), which
 * rebuilds every view from AntivirusService's scan state and the settings. While the fragment is
 * started, "Antivirus.STATUS" local broadcasts also call refresh(), so scan progress reaches the
 * views as it happens. The static getStatus condenses the same settings into a StatusIndicator
 * without needing any views.
 */
package com.tortelor.mobile.security;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tortelor.mobile.security.receivers.ConnectivityReceiver;
import com.tortelor.mobile.security.services.AntivirusService;
import com.tortelor.mobile.security.services.UploadService;
import com.tortelor.mobile.security.views.TortelorProgress;
import com.tortelor.mobile.security.views.MenuRow;
import com.tortelor.mobile.security.views.MenuRowNumber;

import java.util.ArrayList;

public final class AntivirusFragment extends MenuFragment {

    private TortelorProgress progressBar;
    private Button scanButton;
    private TextView scanInfoText;
    private MenuRow autoUploadRow;
    private MenuRow autoScanRow;
    private Spinner autoScanSpinner;
    private Spinner autoUploadSpinner;
    /**
     * Maps auto-scan setting values (keys) to spinner labels, in spinner order. keyAt(position)
     * turns a spinner choice into the stored value, and indexOfKey turns a stored value back into
     * a position. It is built in onActivityCreated, so the auto-scan listener and refresh() both
     * rely on it being set first.
     */
    private SparseArray<String> scanDayLabels;
    private MenuRow scanNewRow;
    private MenuRowNumber malwareRow;

    public AntivirusFragment() {
        this.titleRes = R.string.menu_antivirus;
        this.startTitleRes = this.titleRes;
        this.infoRes = R.string.antivirus_info;
        this.iconRes = R.drawable.ic_main_menu_antivirus;
    }

    /**
     * Builds a level and multi-line text from the settings alone. The level starts at 1. It
     * becomes 2 when auto-scan is off or no scan has run, and 3 when any app has a detection or
     * new-app scanning is off. The checks that set 3 come last, so 3 always wins over 2. Example:
     * auto-scan off and scan-new disabled gives level 3, with a "disabled" line for each plus the
     * last-scan line.
     */
    public static StatusIndicator getStatus(Context context) {
        SettingsStore settings = SettingsStore.getInstance(context);
        ArrayList<String> texts = new ArrayList<>();
        int status = 1;
        if (settings.getInt("antivirus_auto_scan") == 0) {
            status = 2;
            texts.add(ResourceUtils.getLabelPair(context, R.string.antivirus_auto_scan,
                    R.string.str_disabled));
        }
        Long lastScan = settings.getLong("antivirus_last_scan");
        if (lastScan == 0) {
            status = 2;
        }
        // The last-scan line is always added. A stored value of 0 shows the "never" text instead
        // of a relative time.
        texts.add(ResourceUtils.getLabelWithValue(context, R.string.antivirus_last_scan,
                (lastScan > 0) ? DateUtils.getRelativeTimeSpanString(lastScan).toString() : context.getString(R.string.antivirus_last_scan_never)));
        // Uses the same "detection > 0" selection as the malware row and the list that row opens,
        // so all three count the same apps.
        if (AppInfo.countMatching(context, "detection > 0") > 0) {
            status = 3;
            texts.add(context.getString(R.string.status_antivirus_malware_found));
        }
        if (!settings.isEnabled("antivirus_scan_new")) {
            status = 3;
            texts.add(ResourceUtils.getLabelPair(context, R.string.antivirus_scan_new_apps,
                    R.string.str_disabled));
        }
        // The lines are joined with newlines, and trim strips surrounding whitespace from the
        // result.
        return new StatusIndicator(status, TextUtils.join("\n", texts).trim());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_antivirus, container, false);

        this.scanInfoText = this.rootView.findViewById(R.id.antivirus_scan_info);
        this.scanButton = this.rootView.findViewById(R.id.antivirus_btn_scan);
        this.progressBar = this.rootView.findViewById(R.id.antivirus_scan_progress);
        this.scanNewRow = this.rootView.findViewById(R.id.antivirus_menu_item_scan_new);
        this.autoUploadRow = this.rootView.findViewById(R.id.antivirus_menu_item_auto_upload);

        this.autoUploadSpinner = this.rootView.findViewById(R.id.antivirus_auto_upload_spinner);

        // The chosen position is stored as the setting value itself, and refresh() later uses it
        // as an index into antivirus_unknown_apps_upload_txt. Comparing with the stored value
        // first means a callback that reports the value already saved does nothing.
        this.autoUploadSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (settings.getInt("antivirus_auto_upload") != position) {
                    settings.putInt("antivirus_auto_upload", position);
                    refresh();
                    // Any running upload is told to stop first. Positions 0 and 1 then restart
                    // uploading, and 2 or more leave it stopped; refresh() shows positions below 2
                    // as enabled.
                    LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("Upload.STOP"));
                    if (position < 2) {
                        UploadService.startUpload(host);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        this.autoScanRow = this.rootView.findViewById(R.id.antivirus_menu_item_auto_scan);

        this.autoScanSpinner = this.rootView.findViewById(R.id.antivirus_auto_scan_spinner);

        this.autoScanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the interval key, not the position. If the key already matches the saved
                // value, nothing is written and no refresh runs.
                if (scanDayLabels.keyAt(position) != settings.getInt("antivirus_auto_scan")) {
                    settings.putInt("antivirus_auto_scan", scanDayLabels.keyAt(position));
                    refresh();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.malwareRow = this.rootView.findViewById(R.id.antivirus_menu_item_malware);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both spinners are set without animation to the saved values. The upload value is a
        // direct position; the scan value must first be looked up in scanDayLabels, which is built
        // on the next line.
        this.autoUploadSpinner.setSelection(this.settings.getInt("antivirus_auto_upload"), false);
        this.scanDayLabels = ResourceUtils.getStringArrayMap(this.host, R.array.antivirus_auto_scan_days, R.array.antivirus_auto_scan_txt);
        // If the saved value is not a key in the days array, indexOfKey returns a negative number.
        this.autoScanSpinner.setSelection(this.scanDayLabels.indexOfKey(this.settings.getInt("antivirus_auto_scan")), false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here and removal in onStop keep status broadcasts from refreshing views
        // while the fragment is not started. The two calls must stay paired.
        LocalBroadcastManager.getInstance(this.host).registerReceiver(this.statusReceiver, new IntentFilter("Antivirus.STATUS"));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(this.host).unregisterReceiver(this.statusReceiver);
        super.onStop();
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);

        switch (view.getId()) {
            // With a connection, the button toggles the scan: a running scan is asked to stop by
            // broadcast, and otherwise the service is started. Without a connection, a dialog is
            // shown and the early return skips the refresh at the end.
            case R.id.antivirus_btn_scan:
                if (ConnectivityReceiver.isConnected(host, false)) {
                    if (AntivirusService.isRunning()) {
                        LocalBroadcastManager.getInstance(this.host).sendBroadcast(new Intent("Antivirus.STOP"));
                    } else {
                        AntivirusService.start(this.host);
                    }
                } else {
                    host.showMessageResDialog(R.string.str_no_internet_connection);
                    return;
                }
                break;
            case R.id.antivirus_menu_item_scan_new:
                // The row updates through the refresh() call after the switch.
                settings.toggle("antivirus_scan_new");
                break;
            case R.id.antivirus_menu_item_malware:
                host.switchFragment(SelectionListFragment.newInstance("detection > 0", R.string.menu_antivirus, R.string.status_antivirus_malware_found, R.drawable.ic_malware));
                break;
            case R.id.antivirus_menu_item_auto_scan:
                // Clicking a row only opens its spinner's dropdown. The spinner's listener handles
                // the choice.
                autoScanSpinner.performClick();
                break;
            case R.id.antivirus_menu_item_auto_upload:
                autoUploadSpinner.performClick();
                break;
        }

        // Runs after every click that gets past the connectivity check, including clicks on ids
        // the switch does not handle.
        this.refresh();
    }

    @Override
    public void refresh() {
        super.refresh();

        // Reads SCAN_STATUS from the service. 1 means a scan is running: position, limit and text
        // come from the bundle. 2 fills the bar and shows the completed text. 3 and 4 change only
        // the text and leave the bar as it was. Any other value shows the idle last-scan view.
        Bundle state = AntivirusService.getScanState();
        switch (state.getInt("SCAN_STATUS")) {
            case 1:
                this.progressBar.setProgress(state.getInt("SCAN_POS"));
                this.progressBar.setMax(state.getInt("SCAN_MAX"));
                this.scanInfoText.setText(state.getString("SCAN_INFO"));
                break;
            case 2:
                this.scanInfoText.setText(R.string.antivirus_scan_completed);
                this.progressBar.setProgress(this.progressBar.getMax());
                break;
            case 3:
                this.scanInfoText.setText(R.string.antivirus_scan_stopped);
                break;
            case 4:
                this.scanInfoText.setText(R.string.antivirus_scan_error);
                break;
            default:
                // When no scan is recorded (0), the text shows the "never" string, and the time
                // elapsed since 0 is far above five seconds, so the bar is emptied.
                Long lastScan = this.settings.getLong("antivirus_last_scan");
                String scanDate = (lastScan > 0) ? DateUtils.getRelativeTimeSpanString(lastScan).toString() : getString(R.string.antivirus_last_scan_never);
                this.scanInfoText.setText(ResourceUtils.getLabelWithValue(this.host, R.string.antivirus_last_scan, scanDate));
                // keep the bar full when the last scan ended less than five seconds ago
                this.progressBar.setProgress((System.currentTimeMillis() - lastScan < 5000) ? progressBar.getMax() : 0);
                break;
        }

        // Chooses the icon the bar shows when full, based on whether the service reports malware.
        if (AntivirusService.isMalwareFound()) {
            this.progressBar.setDrawableFinished(R.drawable.ic_progress_malware);
        } else {
            this.progressBar.setDrawableFinished(R.drawable.ic_progress_success);
        }

        // The label matches the toggle in clickHandle: "stop" while the service runs, "start"
        // otherwise.
        if (AntivirusService.isRunning()) {
            this.scanButton.setText(R.string.antivirus_btn_scan_stop);
        } else {
            this.scanButton.setText(R.string.antivirus_btn_scan_start);
        }

        if (this.settings.isEnabled("antivirus_scan_new")) {
            this.scanNewRow.setStatusFromFlag(true, 3);
            this.scanNewRow.setInfo(getString(R.string.str_enabled));
        } else {
            this.scanNewRow.setStatusFromFlag(false, 3);
            this.scanNewRow.setInfo(getString(R.string.str_disabled));
        }

        int autoUpload = this.settings.getInt("antivirus_auto_upload");
        // autoUpload indexes the label array directly. A stored value beyond the array's length
        // throws ArrayIndexOutOfBoundsException.
        String uploadLabel = getString(R.string.antivirus_unknown_apps_info) + "\n" + this.getResources().getStringArray(R.array.antivirus_unknown_apps_upload_txt)[autoUpload];
        this.autoUploadRow.setInfo(uploadLabel);
        this.autoUploadRow.setStatusFromFlag(autoUpload < 2, 3);

        int autoScan = this.settings.getInt("antivirus_auto_scan");
        // get returns null for a stored interval that has no label in the map. A value above 0
        // counts as enabled.
        this.autoScanRow.setInfo(this.scanDayLabels.get(autoScan));
        this.autoScanRow.setStatusFromFlag(autoScan > 0, 3);

        // The row is hidden when no app matches and shows the count otherwise.
        int malwareCount = AppInfo.countMatching(this.host, "detection > 0");
        this.malwareRow.setStatus(3);
        if (malwareCount > 0) {
            this.malwareRow.setNumber(malwareCount);
            this.malwareRow.setVisibility(View.VISIBLE);
        } else {
            this.malwareRow.setVisibility(View.GONE);
        }
    }

    /**
     * Ignores the intent's contents. Every matching broadcast leads to a full refresh(), which
     * reads the current state from AntivirusService.
     */
    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refresh();
        }
    };
}
