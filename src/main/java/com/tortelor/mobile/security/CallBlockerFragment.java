package com.tortelor.mobile.security;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;

import com.tortelor.mobile.security.views.MenuRow;

/**
 * 【设置】/【呼叫拦截】 活动碎片
 */
public final class CallBlockerFragment extends MenuFragment {

    private MenuRow dndAccessRow;
    private MenuRow privateNumbersRow;
    private MenuRow unknownNumbersRow;
    private MenuRow blockModeRow;
    private Spinner blockModeSpinner;
    private MenuRow blacklistRow;
    private MenuRow whitelistRow;

    public CallBlockerFragment() {
        this.titleRes = R.string.menu_call_blocker;
        this.startTitleRes = this.titleRes;
        this.infoRes = R.string.call_blocker_info;
        this.iconRes = R.drawable.ic_main_menu_call_blocker;
    }

    /**
     * 根据勿扰权限和拦截模式返回状态信息。
     *
     * @return 状态指示器
     */
    public static StatusIndicator createBlockModeStatus(Context activity) {
        SettingsStore settings = SettingsStore.getInstance(activity);
        NotificationManager notificationManager =
                (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without Do Not Disturb policy access on API 23 and later, blocking cannot take effect,
        // so that state takes priority over the block mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && notificationManager != null && !notificationManager.isNotificationPolicyAccessGranted()) {
            String title = ResourceUtils.getLabelPair(activity, R.string.call_blocker_dnd_access, R.string.str_disabled);
            return new StatusIndicator(3, title);
        } else {
            // The stored mode is used directly as an index into call_blocker_block_mode_txt, so it
            // must stay within the bounds of that array.
            Integer blockMode = settings.getInt("call_blocker_block_mode");
            // Mode 0 gives status 2 and any other mode gives status 1. In refresh(), mode 0 is
            // likewise treated as off.
            Integer status = blockMode== 0 ? 2 : 1;
            String statStr = activity.getResources().getStringArray(R.array.call_blocker_block_mode_txt)[blockMode];
            return new StatusIndicator(status, statStr);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        this.rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_call_blocker, container, false);

        this.dndAccessRow = this.rootView.findViewById(R.id.call_blocker_menu_item_dnd_access);
        // Before API 23 there is no notification policy access, so the row is hidden. refresh()
        // then treats access as granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            this.dndAccessRow.setVisibility(View.GONE);
        }

        this.privateNumbersRow = this.rootView.findViewById(R.id.call_blocker_menu_item_private_numbers);
        this.unknownNumbersRow = this.rootView.findViewById(R.id.call_blocker_menu_item_unknown_numbers);

        this.blockModeRow = this.rootView.findViewById(R.id.call_blocker_menu_item_block_mode);
        this.blockModeSpinner = this.rootView.findViewById(R.id.call_blocker_block_mode_spinner);
        this.blockModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener (){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // The spinner also calls this for the selection set in onViewCreated. Comparing
                // with the stored value first skips a write and refresh when nothing has changed.
                if (CallBlockerFragment.this.settings.getInt("call_blocker_block_mode") != position) {
                    CallBlockerFragment.this.settings.putInt("call_blocker_block_mode", position);
                    CallBlockerFragment.this.refresh();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        this.blacklistRow = this.rootView.findViewById(R.id.call_blocker_menu_item_blacklist);
        this.blacklistRow.setStatus(-1);

        this.whitelistRow = this.rootView.findViewById(R.id.call_blocker_menu_item_whitelist);
        this.whitelistRow.setStatus(-1);

        return this.rootView;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        // Passing false for animate only restores the saved mode. The listener above sees that it
        // matches and stores nothing.
        this.blockModeSpinner.setSelection(this.settings.getInt("call_blocker_block_mode"), false);
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);
        switch (view.getId()) {
            case R.id.call_blocker_menu_item_dnd_access:
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Some devices have no screen for this action. The catch then opens the
                        // general application settings instead.
                        this.startActivity(IntentUtils.createIntent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                    }
                } catch (Exception e) {
                    this.startActivity(IntentUtils.createIntent(android.provider.Settings.ACTION_APPLICATION_SETTINGS));
                }
                break;
            case R.id.call_blocker_menu_item_private_numbers:
                this.settings.toggle("call_blocker_private_numbers");
                this.refresh();
                break;
            case R.id.call_blocker_menu_item_unknown_numbers:
                // Blocking unknown numbers depends on reading contacts. Without the permission,
                // the tap requests it instead of toggling. The setting is turned on in
                // onRequestPermissionsResult once the permission is granted.
                if (PermissionsFragment.isPermissionGranted(this.host, Manifest.permission.READ_CONTACTS)) {
                    this.settings.toggle("call_blocker_unknown_numbers");
                    this.refresh();
                } else {
                    // The request code 2001 must match the case in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(this.host, new String[]{Manifest.permission.READ_CONTACTS}, 2001);
                }
                break;
            case R.id.call_blocker_menu_item_block_mode:
                this.blockModeSpinner.performClick();
                break;
            case R.id.call_blocker_menu_item_blacklist:
                this.host.switchFragment(BlacklistFragment.newInstance(
                        "call_blocker_blacklist", R.string.call_blocker_blacklist, 0, R.drawable.ic_blacklist));
                break;
            case R.id.call_blocker_menu_item_whitelist:
                this.host.switchFragment(BlacklistFragment.newInstance(
                        "call_blocker_whitelist", R.string.call_blocker_whitelist, 0, R.drawable.ic_whitelist));
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        Boolean dndAccess = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NotificationManager notificationManager =
                    (NotificationManager) this.host.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                dndAccess = notificationManager.isNotificationPolicyAccessGranted();
            }
        }
        this.dndAccessRow.setStatusFromFlag(dndAccess, 3);
        // Without DND access, only the access row stays visible. With access, it is that row that
        // gets hidden.
        if (!dndAccess) {
            this.dndAccessRow.setVisibility(View.VISIBLE);
            this.privateNumbersRow.setVisibility(View.GONE);
            this.unknownNumbersRow.setVisibility(View.GONE);
            this.blockModeRow.setVisibility(View.GONE);
            this.blacklistRow.setVisibility(View.GONE);
            this.whitelistRow.setVisibility(View.GONE);
            return;
        } else {
            this.dndAccessRow.setVisibility(View.GONE);
        }

        this.privateNumbersRow.setVisibility(View.VISIBLE);
        if (this.settings.isEnabled("call_blocker_private_numbers")) {
            this.privateNumbersRow.setInfo(this.getString(R.string.call_blocker_mode_block));
            this.privateNumbersRow.setStatusFromFlag(true, 0);
        } else {
            this.privateNumbersRow.setInfo(this.getString(R.string.call_blocker_mode_do_not_block));
            this.privateNumbersRow.setStatusFromFlag(false, 0);
        }

        this.unknownNumbersRow.setVisibility(View.VISIBLE);
        // The stored flag alone is not enough. If the contacts permission was revoked later, the
        // row shows "do not block".
        if (PermissionsFragment.isPermissionGranted(this.host, Manifest.permission.READ_CONTACTS) && this.settings.isEnabled("call_blocker_unknown_numbers")) {
            this.unknownNumbersRow.setInfo(this.getString(R.string.call_blocker_mode_block));
            this.unknownNumbersRow.setStatusFromFlag(true, 0);
        } else {
            this.unknownNumbersRow.setInfo(this.getString(R.string.call_blocker_mode_do_not_block));
            this.unknownNumbersRow.setStatusFromFlag(false, 0);
        }

        Integer blockMode = this.settings.getInt("call_blocker_block_mode");
        this.blockModeRow.setVisibility(View.VISIBLE);
        this.blockModeRow.setInfo(this.getResources().getStringArray(R.array.call_blocker_block_mode_txt)[blockMode]);
        // Mode 0 counts as off, and every higher mode counts as on.
        this.blockModeRow.setStatusFromFlag(blockMode > 0, 0);

        Integer numberCount = this.settings.getList("call_blocker_blacklist").size();
        // The count is passed twice: once to choose the plural form and once as the format
        // argument. For example, 3 gives the "3 numbers" form.
        String txtCount = this.getResources().getQuantityString(R.plurals.plural_numbers, numberCount, numberCount);
        this.blacklistRow.setVisibility(View.VISIBLE);
        this.blacklistRow.setInfo(txtCount);

        numberCount = this.settings.getList("call_blocker_whitelist").size();
        txtCount = this.getResources().getQuantityString(R.plurals.plural_numbers, numberCount, numberCount);
        this.whitelistRow.setVisibility(View.VISIBLE);
        this.whitelistRow.setInfo(txtCount);
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            // 通话设置 相关权限
            case 2001: {
                if (PermissionsFragment.isPermissionGranted(this.host, Manifest.permission.READ_CONTACTS)) {
                    // This sets the flag to true instead of toggling, so granting the permission
                    // always leaves blocking of unknown numbers enabled.
                    this.settings.putBoolean("call_blocker_unknown_numbers", true);
                    this.refresh();
                }
                break;
            }
        }
    }
}
