/*
 * Reports how many installed apps hold cost-related or privacy-related permissions. Every count
 * comes from AppInfo.countMatching with an SQL where clause that matches substrings of an app's
 * Permissions column through LIKE. buildSummary folds two broad counts into one status and two
 * text lines, refresh shows a count per category in seven rows, and clicking a row opens
 * SelectionListFragment filtered by the same clause as that row's count. Each row's clause appears
 * both in clickHandle and in refresh, so the two copies must change together or a row's number
 * will disagree with the list it opens.
 */
package com.tortelor.mobile.security;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortelor.mobile.security.views.MenuRowNumber;

import java.util.ArrayList;

public final class PrivacyAdvisorFragment extends MenuFragment {

    /**
     * The seven rows are bound in onCreateView and filled with counts only in refresh.
     */
    private MenuRowNumber callPhoneRow;
    private MenuRowNumber sendSmsRow;
    private MenuRowNumber accountsRow;
    private MenuRowNumber contactsRow;
    private MenuRowNumber readSmsRow;
    private MenuRowNumber callLogRow;
    private MenuRowNumber locationRow;

    public PrivacyAdvisorFragment() {
        titleRes = R.string.menu_privacy_advisor;
        startTitleRes = R.string.menu_privacy_advisor;
        infoRes = R.string.privacy_advisor_info;
        iconRes = R.drawable.ic_main_menu_privacy_advisor;
    }

    /**
     * Status starts at 1. Any app matching the cost clause sets it to 3, and any app matching the
     * privacy clause sets it to 2 only while it is still 1, so 3 is never lowered. With 0 cost
     * apps and 4 privacy apps the result is 2; with 1 and 4 it is 3; with 0 and 0 it stays 1.
     */
    public static StatusIndicator buildSummary(Context context) {
        final Resources res = context.getResources();
        final ArrayList<String> lines = new ArrayList<>();
        int status = 1;
        int count;
        count = AppInfo.countMatching(context,
                "Permissions LIKE '%CALL_PHONE%' OR Permissions LIKE '%CALL_PRIVILEGED%' OR Permissions LIKE '%SEND_SMS%'");
        if (count > 0) {
            status = 3;
        }
        lines.add(res.getQuantityString(R.plurals.status_privacy_advisor_plural_cost_apps, count, count));
        count = AppInfo.countMatching(context,
                "Permissions LIKE '%READ_SMS%' OR Permissions LIKE '%WRITE_SMS%' OR Permissions LIKE '%ACCOUNTS%' OR Permissions LIKE '%CONTACTS%' OR Permissions LIKE '%LOCATION%' OR Permissions LIKE '%CALL_LOG%'");
        if (count > 0) {
            if (status == 1) {
                status = 2;
            }
        }
        lines.add(res.getQuantityString(R.plurals.status_privacy_advisor_plural_privacy_apps, count, count));
        // The two lines are joined with newlines and trimmed, so the text never ends in a trailing
        // newline.
        return new StatusIndicator(status, TextUtils.join("\n", lines).trim());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_privacy_advisor, container, false);
        callPhoneRow = rootView.findViewById(R.id.privacy_advisor_menu_item_call_phone);
        sendSmsRow = rootView.findViewById(R.id.privacy_advisor_menu_item_send_sms);
        accountsRow = rootView.findViewById(R.id.privacy_advisor_menu_item_accounts);
        contactsRow = rootView.findViewById(R.id.privacy_advisor_menu_item_contacts);
        readSmsRow = rootView.findViewById(R.id.privacy_advisor_menu_item_read_sms);
        callLogRow = rootView.findViewById(R.id.privacy_advisor_menu_item_call_log);
        locationRow = rootView.findViewById(R.id.privacy_advisor_menu_item_location);
        return rootView;
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);
        // Each case builds the clause for one category and passes it to SelectionListFragment with
        // that category's title, info text and icon.
        String where;
        switch (view.getId()) {
            case R.id.privacy_advisor_menu_item_call_phone:
                where = "Permissions LIKE '%CALL_PHONE%' OR Permissions LIKE '%CALL_PRIVILEGED%'";
                host.switchFragment(SelectionListFragment.newInstance(where,
                        R.string.privacy_advisor_call_phone,
                        R.string.privacy_advisor_call_phone_info,
                        R.drawable.ic_call));
                break;
            case R.id.privacy_advisor_menu_item_send_sms:
                where = "Permissions LIKE '%SEND_SMS%'";
                host.switchFragment(SelectionListFragment.newInstance(where,
                        R.string.privacy_advisor_send_sms,
                        R.string.privacy_advisor_send_sms_info,
                        R.drawable.ic_sms));
                break;
            case R.id.privacy_advisor_menu_item_accounts:
                where = "Permissions LIKE '%GET_ACCOUNTS%' OR Permissions LIKE '%MANAGE_ACCOUNTS%'";
                host.switchFragment(SelectionListFragment.newInstance(where,
                        R.string.privacy_advisor_accounts,
                        R.string.privacy_advisor_accounts_info,
                        R.drawable.ic_account));
                break;
            case R.id.privacy_advisor_menu_item_contacts:
                where = "Permissions LIKE '%READ_CONTACTS%' OR Permissions LIKE '%WRITE_CONTACTS%'";
                host.switchFragment(SelectionListFragment.newInstance(where,
                        R.string.privacy_advisor_contacts,
                        R.string.privacy_advisor_contacts_info,
                        R.drawable.ic_contacts));
                break;
            case R.id.privacy_advisor_menu_item_read_sms:
                where = "Permissions LIKE '%READ_SMS%' OR Permissions LIKE '%WRITE_SMS%'";
                host.switchFragment(SelectionListFragment.newInstance(where,
                        R.string.privacy_advisor_read_sms,
                        R.string.privacy_advisor_read_sms_info,
                        R.drawable.ic_sms));
                break;
            case R.id.privacy_advisor_menu_item_call_log:
                where = "Permissions LIKE '%CALL_LOG%' OR Permissions LIKE '%WRITE_CALL_LOG%'";
                host.switchFragment(SelectionListFragment.newInstance(where,
                        R.string.privacy_advisor_call_log,
                        R.string.privacy_advisor_call_log_info,
                        R.drawable.ic_call));
                break;
            case R.id.privacy_advisor_menu_item_location:
                where = "Permissions LIKE '%ACCESS_COARSE_LOCATION%' OR Permissions LIKE '%ACCESS_FINE_LOCATION%'";
                host.switchFragment(SelectionListFragment.newInstance(where,
                        R.string.privacy_advisor_location,
                        R.string.privacy_advisor_location_info,
                        R.drawable.ic_location));
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // The calling and SMS-sending rows get status 3 and the other five rows get 2, the same
        // split buildSummary makes between its cost and privacy groups.
        callPhoneRow.setStatus(3);
        // Counts are recomputed by a query for each row on every refresh rather than kept in
        // fields.
        callPhoneRow.setNumber(AppInfo.countMatching(host,
                "Permissions LIKE '%CALL_PHONE%' OR Permissions LIKE '%CALL_PRIVILEGED%'"));
        sendSmsRow.setStatus(3);
        sendSmsRow.setNumber(AppInfo.countMatching(host,
                "Permissions LIKE '%SEND_SMS%'"));
        accountsRow.setStatus(2);
        accountsRow.setNumber(AppInfo.countMatching(host,
                "Permissions LIKE '%GET_ACCOUNTS%' OR Permissions LIKE '%MANAGE_ACCOUNTS%'"));
        contactsRow.setStatus(2);
        contactsRow.setNumber(AppInfo.countMatching(host,
                "Permissions LIKE '%READ_CONTACTS%' OR Permissions LIKE '%WRITE_CONTACTS%'"));
        readSmsRow.setStatus(2);
        readSmsRow.setNumber(AppInfo.countMatching(host,
                "Permissions LIKE '%READ_SMS%' OR Permissions LIKE '%WRITE_SMS%'"));
        callLogRow.setStatus(2);
        callLogRow.setNumber(AppInfo.countMatching(host,
                "Permissions LIKE '%CALL_LOG%' OR Permissions LIKE '%WRITE_CALL_LOG%'"));
        locationRow.setStatus(2);
        locationRow.setNumber(AppInfo.countMatching(host,
                "Permissions LIKE '%ACCESS_COARSE_LOCATION%' OR Permissions LIKE '%ACCESS_FINE_LOCATION%'"));
    }
}
