/*
 * Shows the geofences from GeofenceStore.getGeofences as rows with name, formatted latitude,
 * longitude and radius, and status; tapping a row opens GeofenceDetailsFragment for that
 * geofence's id through the activity. reload() copies the store's values into a local list and
 * redraws every row.
 */
package com.tortelor.mobile.security;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tortelor.mobile.security.views.MenuRow;

import java.util.ArrayList;
import java.util.Locale;

public final class GeofenceListAdapter extends RecyclerView.Adapter {
    /**
     * A copy of the store's values; row order follows the map's iteration order.
     */
    private final ArrayList<GeofenceStore> geofences = new ArrayList<>();
    private final BaseActivity activity;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int idx) {
        bindRowHolder((GeofenceViewHolder) holder, idx);
    }

    /**
     * @param activity Activity.
     */
    public GeofenceListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Reload list.
     */
    public final void reload() {
        // The copy is made while locking the list; the full notify follows so RecyclerView rebinds
        // all rows.
        synchronized (geofences) {
            geofences.clear();
            geofences.addAll(GeofenceStore.getGeofences().values());
        }
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        return geofences.size();
    }

    public final GeofenceViewHolder createRowHolder(ViewGroup parent, int viewType) {
        View v = FontHelper.inflateWithFonts(R.layout.inflater_menu_row, parent, false);
        return new GeofenceViewHolder(v);
    }

    public final void bindRowHolder(GeofenceViewHolder holder, int idx) {
        if (holder.row == null) {
            return;
        }

        final GeofenceStore geofence = geofences.get(idx);
        // Locale.US keeps a decimal point in the numbers whatever the device locale, while the
        // pattern itself comes from string resources.
        final String info = String.format(Locale.US, activity.getString(R.string.geofence_item_info), geofence.getLatitude(), geofence.getLongitude(), geofence.getRadius());

        holder.row.setTitle(geofence.getName());
        holder.row.setInfo(info);
        holder.row.setStatus(geofence.getStatus());
        // The listener captures this geofence and replaces any listener from the row's previous
        // use.
        holder.row.setOnClickListener(view -> onGeofenceClick(geofence, view));
    }

    /**
     * Handle click event.
     *
     * @param geofence Clicked geofence.
     * @param view     Clicked view.
     */
    private void onGeofenceClick(GeofenceStore geofence, View view) {
        activity.switchFragment(GeofenceDetailsFragment.newInstance(geofence.getId()));
    }

    static class GeofenceViewHolder extends RecyclerView.ViewHolder {
        final MenuRow row;

        GeofenceViewHolder(View v) {
            super(v);
            row = (MenuRow) v;
            // The icon is set once when the holder is created, since every row uses the same
            // image.
            row.setImageResource(R.drawable.ic_main_menu_geofencing);
        }
    }
}
