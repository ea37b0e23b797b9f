/*
 * Shows the main menu list, an upgrade banner for users who are not premium, and a prompt on
 * Huawei or Xiaomi devices that leads to vendor settings. The "_oem_dialog" setting records that
 * the prompt is no longer needed. Each onResume tries the prompt again until that flag is set, and
 * onDestroyView dismisses it. refresh limits list redraws to one per second and queues at most one
 * delayed refresh request through BaseActivity.requestRefresh.
 */
package com.tortelor.mobile.security;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class MainMenuFragment extends MenuFragment {

    /**
     * Holds the elapsedRealtime milliseconds of the last redraw; starting at 0 means the first
     * refresh always redraws.
     */
    private long lastRefreshTime = 0;
    /**
     * True while a delayed refresh is queued, so further calls inside the one-second window add no
     * more.
     */
    private Boolean refreshPending = false;
    private RecyclerView menuGrid;
    private View upgradeLayout;
    /**
     * Kept so a second dialog is not stacked on a visible one and so it can be dismissed with the
     * view.
     */
    private Dialog oemDialog = null;

    public MainMenuFragment() {
        startTitleRes = R.string.screen_main_menu;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_main_menu, container, false);
        menuGrid = rootView.findViewById(R.id.main_menu_grid);
        upgradeLayout = rootView.findViewById(R.id.main_menu_upgrade_layout);
        return rootView;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        menuGrid.setHasFixedSize(false);
        menuGrid.setLayoutManager(new LinearLayoutManager(host));
        menuGrid.setAdapter(new MainMenuAdapter(host));
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);
        if (view.getId() == R.id.main_menu_btn_upgrade) {
            host.switchFragment(new SubscriptionFragment());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showOemDialog();
    }

    @Override
    public void onDestroyView() {
        // The dialog is dismissed before the view goes away so it does not outlive the screen.
        BaseActivity.dismissDialog(oemDialog);
        oemDialog = null;
        super.onDestroyView();
    }

    private void showOemDialog() {
        if (settings.getBoolean("_oem_dialog")) return;
        // onResume can run many times, and this guard stops a second dialog.
        if (oemDialog != null && oemDialog.isShowing()) return;
        // Other vendors get the flag set at once, so later resumes return early.
        if (OemUtils.isHuawei()) {
            oemDialog = new AlertDialog.Builder(host).setTitle(R.string.str_oem_huawei).setCancelable(true)
                    .setNegativeButton(android.R.string.cancel, MainMenuFragment::dismissHuaweiDialog)
                    .setPositiveButton(android.R.string.ok, this::openHuaweiSettings).create();
            oemDialog.show();
        } else if (OemUtils.isXiaomi()) {
            oemDialog = new AlertDialog.Builder(host).setTitle(R.string.str_oem_xiaomi).setCancelable(true)
                    .setNegativeButton(android.R.string.cancel, MainMenuFragment::dismissXiaomiDialog)
                    .setPositiveButton(android.R.string.ok, this::openXiaomiSettings).create();
            oemDialog.show();
        } else settings.putBoolean("_oem_dialog", true);
    }

    /**
     * Cancel only dismisses and leaves the flag unset, so the prompt comes back on the next
     * resume.
     */
    private static void dismissHuaweiDialog(DialogInterface dialogInterface, int i) {
        BaseActivity.dismissDialog(dialogInterface);
    }

    /**
     * Opening the settings counts as handled, so the flag stops the prompt for good.
     */
    private void openHuaweiSettings(DialogInterface dialogInterface, int i) {
        OemUtils.openHuaweiSettings(host);
        settings.putBoolean("_oem_dialog", true);
    }

    private static void dismissXiaomiDialog(DialogInterface dialogInterface, int i) {
        BaseActivity.dismissDialog(dialogInterface);
    }

    private void openXiaomiSettings(DialogInterface dialogInterface, int i) {
        OemUtils.openXiaomiSettings(host);
        settings.putBoolean("_oem_dialog", true);
    }

    @Override
    public void refresh() {
        super.refresh();
        // Refresh at most once per second; calls in between schedule a single delayed refresh
        if (SystemClock.elapsedRealtime() > lastRefreshTime + 1000) {
            // For example, a redraw at 5000 sets the last time to 5000; a call at 5400 queues
            // refreshMenu for about 6400, a call at 5800 does nothing, and a refresh at 6400
            // passes because 6400 > 6000.
            refreshPending = false;
            lastRefreshTime = SystemClock.elapsedRealtime();
            // The adapter is checked for null before notifyDataSetChanged is called.
            if (menuGrid.getAdapter() != null) menuGrid.getAdapter().notifyDataSetChanged();
        } else if (!refreshPending) {
            refreshPending = true;
            host.getHandler().postDelayed(this::refreshMenu, 1000);
        }
        // The banner is updated on every call, including throttled ones that skip the list redraw.
        if (AuthManager.isPremium(host))
            upgradeLayout.setVisibility(View.GONE);
        else upgradeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Runs from the delayed post and asks the activity for a refresh, not this fragment alone.
     */
    private void refreshMenu() {
        BaseActivity.requestRefresh(host);
    }
}
