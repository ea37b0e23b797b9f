/*
 * Lists the stored geofences and lets the user add one through the floating button, but only once
 * fine location permission is granted. The static buildStatus sums up the geofences for a status
 * indicator without needing an instance. onCreateView finds the recycler view, and onViewCreated
 * attaches the adapter and sets the button icon. refresh reloads that adapter, so it must not run
 * before onViewCreated. The add flow has two paths: clickHandle asks for permission with request
 * code 2003, and onRequestPermissionsResult matches that code and checks again before it opens the
 * details screen.
 */
package com.tortelor.mobile.security;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Map;

public final class GeofenceListFragment extends MenuFragment {

    private RecyclerView recyclerView;
    private GeofenceListAdapter adapter;

    public GeofenceListFragment() {
        hideMenu = true;
        titleRes = R.string.menu_geofence;
        startTitleRes = titleRes;
        infoRes = R.string.geofence_info;
        iconRes = R.drawable.ic_main_menu_geofencing;
    }

    /**
     * Builds the summary indicator from the permission state and every stored geofence, so callers
     * can show it without opening this screen.
     */
    public static StatusIndicator buildStatus(Context context) {
        if (!PermissionsFragment.isPermissionGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // A missing permission gives level 3 whatever the geofences hold, and the label says
            // that permission is required.
            return new StatusIndicator(3, ResourceUtils.getLabelPair(context, R.string.anti_theft_location_services, R.string.str_permission_required));
        }
        // The overall status is the highest status of any stored geofence
        Integer status = 1;
        Map<String, GeofenceStore> geofenceList = GeofenceStore.getGeofences();
        for (Map.Entry<String, GeofenceStore> item : geofenceList.entrySet()) {
            // The loop starts from 1 and keeps the highest value, so geofences with statuses 1 and
            // 2 give 2, and an empty map stays at 1.
            if (item.getValue().getStatus() > status) {
                status = item.getValue().getStatus();
            }
        }

        // The count is used twice: once to pick the plural form and once as the format argument,
        // so three geofences give the form for three with 3 filled in.
        return new StatusIndicator(status, context.getResources().getQuantityString(R.plurals.geofence_status_info, geofenceList.size(), geofenceList.size()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_recycler_view, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        return rootView;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // The adapter is only created here, so refresh depends on this having run first.
        adapter = new GeofenceListAdapter(host);
        recyclerView.setLayoutManager(new LinearLayoutManager(host));
        recyclerView.setAdapter(adapter);
        host.setFabImage(R.drawable.ic_add);
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);
        if (view.getId() == R.id.main_floating_button) {
            // With permission granted, the details screen opens at once; otherwise the request
            // uses code 2003, which onRequestPermissionsResult matches.
            if (PermissionsFragment.isPermissionGranted(host, Manifest.permission.ACCESS_FINE_LOCATION)) {
                host.switchFragment(new GeofenceDetailsFragment());
            } else ActivityCompat.requestPermissions(host, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 2003);
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        adapter.reload();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2003) {
            // Rather than reading grantResults, this asks the permission helper again, so a denial
            // leaves the list in place.
            if (PermissionsFragment.isPermissionGranted(host, Manifest.permission.ACCESS_FINE_LOCATION)) {
                host.switchFragment(new GeofenceDetailsFragment());
            }
        }
    }
}
