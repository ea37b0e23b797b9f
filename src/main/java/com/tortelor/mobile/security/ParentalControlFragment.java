/*
 * Shows the parental-control screen. Two spinners choose the location tracking mode and the
 * outgoing call block mode, and two rows open editors for the outgoing blacklist and whitelist. A
 * spinner choice is written straight into settings and then refresh runs, which rereads settings
 * to redraw each row's text and status, including the sizes of both number lists. onCreateView
 * must bind the views first, and onViewCreated must load locationModes before refresh can look up
 * mode labels. The static buildSummary reads the same two settings without needing any view.
 */
package com.tortelor.mobile.security;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.tortelor.mobile.security.views.MenuRow;

import java.util.ArrayList;

public final class ParentalControlFragment extends MenuFragment {

    private MenuRow locationTrackingRow;
    private Spinner locationSpinner;
    /**
     * Maps each location tracking value from the int array to its label from the text array; it is
     * filled in onViewCreated and used to translate between spinner positions and stored values.
     */
    private SparseArray<String> locationModes;

    private MenuRow outgoingBlockRow;
    private Spinner outgoingBlockSpinner;

    private MenuRow blacklistRow;
    private MenuRow whitelistRow;

    public ParentalControlFragment() {
        hideMenu = true;
        titleRes = R.string.menu_parental_control;
        startTitleRes = R.string.menu_parental_control;
        infoRes = R.string.parental_control_info;
        iconRes = R.drawable.ic_main_menu_parental_control;
    }

    /**
     * Builds a two-line summary from the stored modes, showing each value lowercased after its
     * label. Status starts at 1 and becomes 3 if either mode is 0: location 2 with outgoing 0
     * gives 3, while 2 and 1 keep 1.
     */
    public static StatusIndicator buildSummary(Context context) {
        final SettingsStore settings = SettingsStore.getInstance(context);
        ArrayList<String> lines = new ArrayList<>();
        // The location setting holds a key of the int-to-text map, not a list index, so its label
        // is fetched by key.
        int locationMode = settings.getInt("parental_control_location_tracking");
        lines.add(ResourceUtils.getLabelWithValue(context, R.string.parental_control_location_tracking,
                ResourceUtils.getStringArrayMap(context,
                        R.array.parental_control_location_tracking_int,
                        R.array.parental_control_location_tracking_txt).get(locationMode).toLowerCase()
        ));
        // The outgoing setting is used directly as an index into the text array, which matches how
        // the spinner listener stores the position.
        int outgoingMode = settings.getInt("parental_control_outgoing_block");
        lines.add(ResourceUtils.getLabelWithValue(context, R.string.parental_control_outgoing_block,
                context.getResources().getStringArray(R.array.call_blocker_block_mode_txt)[outgoingMode].toLowerCase()
        ));
        int status = 1;
        if (locationMode == 0 || outgoingMode == 0) {
            status = 3;
        }
        return new StatusIndicator(status, TextUtils.join("\n", lines).trim());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_parental_control, container, false);

        locationTrackingRow = rootView.findViewById(R.id.parental_control_menu_item_location_tracking);
        locationSpinner = rootView.findViewById(R.id.parental_control_location_tracking_spinner);
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // SparseArray keeps its keys in ascending order, so position 1 picks the
                // second-smallest key. The comparison skips the write and refresh when the
                // selection only echoes the stored value, as it does after setSelection in
                // onViewCreated.
                if (locationModes.keyAt(position) != settings.getInt("parental_control_location_tracking")) {
                    settings.putInt("parental_control_location_tracking", locationModes.keyAt(position));
                    refresh();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        outgoingBlockRow = rootView.findViewById(R.id.parental_control_menu_item_outgoing_block);
        outgoingBlockSpinner = rootView.findViewById(R.id.parental_control_outgoing_block_spinner);
        outgoingBlockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Unlike location tracking, the outgoing block mode is stored as the raw spinner
                // position.
                if (settings.getInt("parental_control_outgoing_block") != position) {
                    settings.putInt("parental_control_outgoing_block", position);
                    refresh();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        blacklistRow = rootView.findViewById(R.id.call_blocker_menu_item_outgoing_blacklist);
        // Both list rows get status -1 once here; refresh only updates their text.
        blacklistRow.setStatus(-1);
        whitelistRow = rootView.findViewById(R.id.call_blocker_menu_item_outgoing_whitelist);
        whitelistRow.setStatus(-1);
        return rootView;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        locationModes = ResourceUtils.getStringArrayMap(host,
                R.array.parental_control_location_tracking_int,
                R.array.parental_control_location_tracking_txt);
        // indexOfKey turns the stored key back into a spinner position; passing false sets the
        // selection without animation.
        locationSpinner.setSelection(locationModes.indexOfKey(settings.getInt("parental_control_location_tracking")), false);
        outgoingBlockSpinner.setSelection(settings.getInt("parental_control_outgoing_block"), false);
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);
        switch (view.getId()) {
            case R.id.parental_control_menu_item_location_tracking:
                // Tapping the row opens its spinner's dropdown, so the row and the spinner change
                // the same setting.
                locationSpinner.performClick();
                break;
            case R.id.parental_control_menu_item_outgoing_block:
                outgoingBlockSpinner.performClick();
                break;
            case R.id.call_blocker_menu_item_outgoing_blacklist:
                // The settings key given here is the same one refresh reads to count the list's
                // entries.
                host.switchFragment(BlacklistFragment.newInstance(
                        "parental_control_outgoing_blacklist",
                        R.string.parental_control_outgoing_blacklist,
                        0,
                        R.drawable.ic_blacklist));
                break;
            case R.id.call_blocker_menu_item_outgoing_whitelist:
                host.switchFragment(BlacklistFragment.newInstance(
                        "parental_control_outgoing_whitelist",
                        R.string.parental_control_outgoing_whitelist,
                        0,
                        R.drawable.ic_whitelist));
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        int locationMode = settings.getInt("parental_control_location_tracking");
        locationTrackingRow.setInfo(locationModes.get(locationMode));
        // The status flag is true for any mode above 0, so only mode 0 gives false.
        locationTrackingRow.setStatusFromFlag(locationMode > 0, 0);

        int outgoingMode = settings.getInt("parental_control_outgoing_block");
        outgoingBlockRow.setInfo(getResources().getStringArray(R.array.call_blocker_block_mode_txt)[outgoingMode]);
        outgoingBlockRow.setStatusFromFlag(outgoingMode > 0, 0);

        int outgoingBlacklistSize = settings.getList("parental_control_outgoing_blacklist").size();
        // The list size both picks the plural form and fills in the number; for example, 1 gives
        // the singular form showing 1.
        blacklistRow.setInfo(getResources().getQuantityString(R.plurals.plural_numbers, outgoingBlacklistSize, outgoingBlacklistSize));
        int outgoingWhitelistSize = settings.getList("parental_control_outgoing_whitelist").size();
        whitelistRow.setInfo(getResources().getQuantityString(R.plurals.plural_numbers, outgoingWhitelistSize, outgoingWhitelistSize));
    }
}
