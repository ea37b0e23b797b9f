package com.tortelor.mobile.security;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.tortelor.mobile.security.receivers.AdminReceiver;
import com.tortelor.mobile.security.services.NotificationService;

/**
 * 【防盗】/【启用设备管理器】 活动碎片
 */
public final class DeviceAdminFragment extends MenuFragment {

    private Button deviceAdminButton;

    public DeviceAdminFragment() {
        this.titleRes = R.string.anti_theft_device_admin;
        this.startTitleRes = this.titleRes;
        this.infoRes = R.string.anti_theft_device_admin_info;
        this.iconRes = R.drawable.ic_device_admin;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_device_admin, container, false);

        this.deviceAdminButton = this.rootView.findViewById(R.id.device_admin_btn);

        return this.rootView;
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);

        switch (view.getId()) {
            case R.id.device_admin_btn:
                if (AdminReceiver.isAdminActive(this.host)) {
                    AdminReceiver.removeAdmin(this.host);
                } else {
                    // The system Settings package is marked unlocked first, so the activation
                    // screen it hosts can open.
                    NotificationService.markAppUnlocked("com.android.settings");
                    Intent intent = IntentUtils.createIntent("android.app.action.ADD_DEVICE_ADMIN");
                    intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this.host, AdminReceiver.class));
                    intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, this.getString(R.string.anti_theft_device_admin_info));
                    // The result is not handled here. The button text changes on the next
                    // refresh() in onResume.
                    this.startActivityForResult(intent, 0);
                }
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // One button toggles the state, so its label always shows the opposite of the current
        // admin state.
        if (AdminReceiver.isAdminActive(this.host)) {
            this.deviceAdminButton.setText(R.string.anti_theft_device_admin_disable);
        } else {
            this.deviceAdminButton.setText(R.string.anti_theft_device_admin_enable);
        }
    }
}
