/*
 * Lists installed applications in a RecyclerView, kept sorted by label through a SortedList whose
 * callback forwards each insert, removal, move and change to this adapter's notify methods.
 * reload() fetches apps through AppInfo.loadApps with the adapter's filter and replaces the whole
 * list in one batch. With a preferences key, the adapter works as a checklist: selected package
 * names are read from SettingsStore at construction, toggled on click and saved on every toggle.
 * Without a key, a click opens the system details screen for that app. Icons are fetched off the
 * main thread and applied through the activity's main-thread handler.
 */
package com.tortelor.mobile.security;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SortedList;

import com.tortelor.mobile.security.views.MenuRow;

import java.util.ArrayList;
import java.util.Map;

public final class AppListAdapter extends RecyclerView.Adapter {
    /**
     * One transparent drawable shared by every instance; it is used when an icon cannot be loaded,
     * so a recycled row does not keep another app's icon.
     */
    private static final ColorDrawable placeholder = new ColorDrawable(Color.TRANSPARENT);
    /**
     * Package names currently checked, filled only when prefsKey is non-null; saved in full to
     * prefs after each toggle, so it is the working copy while the adapter lives.
     */
    private final ArrayList<String> selectedPackages;
    /**
     * The callback is given this adapter, so every SortedList mutation reaches RecyclerView as a
     * range notification instead of a full data-set change.
     */
    private final SortedList<AppInfo> list = new SortedList<>(AppInfo.class, new AppSortedCallback(this));
    private final BaseActivity activity;
    private final String filter;
    /**
     * A null key switches both updateRowStatus and clickHandle from checklist mode to opening the
     * app's settings screen.
     */
    private final String prefsKey;
    private final SettingsStore prefs;

    /**
     * @param activity Activity.
     * @param filter   Application filter.
     * @param prefsKey Settings key for selection.
     */
    public AppListAdapter(BaseActivity activity, String filter, String prefsKey) {
        selectedPackages = new ArrayList<>();
        this.activity = activity;
        this.filter = filter;
        this.prefsKey = prefsKey;
        prefs = SettingsStore.getInstance(activity);

        // Without a key nothing is loaded and selectedPackages stays empty.
        if (this.prefsKey != null) {
            selectedPackages.addAll(prefs.getList(this.prefsKey));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRowHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int idx) {
        bindRowHolder((AppViewHolder) holder, idx);
    }

    /**
     * Reload from all applications.
     */
    public final void reload() {
        // Only the map's values are added, so entries sharing a key reach the list once.
        Map<String, AppInfo> map = AppInfo.loadApps(activity, filter);

        // Between begin and end, SortedList merges consecutive callbacks of the same kind, so
        // clear plus addAll yields fewer notifications; endBatchedUpdates must run for pending
        // notifications to be sent.
        list.beginBatchedUpdates();
        list.clear();
        list.addAll(map.values());
        list.endBatchedUpdates();
    }

    @Override
    public final int getItemCount() {
        return list.size();
    }

    public final AppViewHolder createRowHolder(ViewGroup parent, int viewType) {
        View v = FontHelper.inflateWithFonts(R.layout.inflater_menu_row, parent, false);
        return new AppViewHolder(v);
    }

    public final void bindRowHolder(AppViewHolder holder, int idx) {
        // idx is a position in the sorted list, so rows appear alphabetically by label whatever
        // order the map gave.
        AppInfo info = list.get(idx);

        holder.row.setTitle(info.getLabel());
        holder.row.setInfo(info.getDescription());
        updateRowStatus(holder, info);
        // The listener captures this bind's info and is replaced on each rebind, so a recycled row
        // never toggles the app it showed before.
        holder.row.setOnClickListener(view -> onRowClick(holder, info, view));
        // Set before the icon thread starts; loadIcon compares against this reference by identity
        // to discard late results.
        holder.info = info;
        // Icons load on a new thread for each bind, and the result is posted back to the main
        // thread, where it is dropped if the holder was bound to another row in the meantime.
        new Thread(() -> loadIcon(info, holder)).start();
    }

    /**
     * Handle click event.
     *
     * @param holder Holder instance.
     * @param info   Information.
     * @param view   Clicked view.
     */
    private void onRowClick(AppViewHolder holder, AppInfo info, View view) {
        clickHandle(holder, info);
    }

    /**
     * Load icon thread.
     */
    private void loadIcon(AppInfo info, AppViewHolder holder) {
        // Runs on the worker thread; only the fetch happens here, and both outcomes are posted so
        // the row view is touched on the main thread.
        Drawable drawable = AppInfo.getIcon(activity, info.getPackageName());

        if (drawable != null) {
            // Identity check: if the holder was rebound meanwhile, holder.info is a different
            // object and this icon is ignored.
            activity.getHandler().post(() -> { if (holder.info == info) setIconDrawable(holder, drawable); });
        } else {
            // A failed load is also posted, so a recycled row showing an old icon is cleared to
            // the transparent placeholder.
            activity.getHandler().post(() -> { if (holder.info == info) setPlaceholderIcon(holder); });
        }
    }

    /**
     * Set row icon.
     *
     * @param holder   Holder instance.
     * @param drawable Drawable.
     */
    private static void setIconDrawable(AppViewHolder holder, Drawable drawable) {
        holder.row.setDrawable(drawable);
    }

    /**
     * Set transparent image.
     *
     * @param holder Holder instance.
     */
    private static void setPlaceholderIcon(AppViewHolder holder)
    {
        holder.row.setDrawable(placeholder);
    }

    /**
     * Define status using preference key.
     *
     * @param holder Holder instance.
     * @param info   Current info.
     */
    private void updateRowStatus(AppViewHolder holder, AppInfo info) {
        if (prefsKey != null) {
            // Checked state is true exactly when the package name is in selectedPackages.
            holder.row.setStatusFromFlag(selectedPackages.contains(info.getPackageName()), 0);
        } else {
            holder.row.setStatus(-1);
        }
    }

    /**
     * Check/Uncheck row and launch an intent if clickable.
     *
     * @param holder Current holder.
     * @param info   Current row information.
     */
    private void clickHandle(AppViewHolder holder, AppInfo info) {
        if (prefsKey != null) {
            // add only happens when the name is absent, so a package is never stored twice by this
            // method.
            if (selectedPackages.contains(info.getPackageName())) {
                selectedPackages.remove(info.getPackageName());
            } else {
                selectedPackages.add(info.getPackageName());
            }

            // The whole list is saved on each click, so the stored selection matches memory right
            // away.
            prefs.putList(prefsKey, selectedPackages);
            // Only this row's status is redrawn; no adapter notification is sent because title and
            // info do not change.
            updateRowStatus(holder, info);
        } else {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds a "package:" URI with the app's package name, which the application-details
            // settings action uses to pick the app.
            intent.setData(Uri.fromParts("package", info.getPackageName(), null));
            activity.startActivity(intent);
        }
    }

    /**
     * The root view must be a MenuRow, since the constructor casts it.
     */
    static class AppViewHolder extends RecyclerView.ViewHolder {
        final MenuRow row;
        /**
         * The AppInfo last bound to this holder, used as the identity token for asynchronous icon
         * results.
         */
        AppInfo info;

        AppViewHolder(View view) {
            super(view);
            row = (MenuRow) view;
        }
    }

    /**
     * Sort order and identity for SortedList: apps compare by label ignoring case, so "camera"
     * sorts before "Clock", and two entries count as the same item with the same contents when
     * their package names are equal.
     */
    static class AppSortedCallback extends SortedList.Callback {
        private final RecyclerView.Adapter adapter;

        private AppSortedCallback(RecyclerView.Adapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean areContentsTheSame(Object first, Object second) {
            return samePackage((AppInfo) first, (AppInfo) second);
        }

        @Override
        public boolean areItemsTheSame(Object first, Object second) {
            return samePackageName((AppInfo) first, (AppInfo) second);
        }

        @Override
        public int compare(Object first, Object second) {
            return compareByLabel((AppInfo) first, (AppInfo) second);
        }

        public final int compareByLabel(AppInfo info1, AppInfo info2) {
            return info1.getLabel().compareToIgnoreCase(info2.getLabel());
        }

        public final boolean samePackage(AppInfo info1, AppInfo info2) {
            return info1.getPackageName().equals(info2.getPackageName());
        }

        public final boolean samePackageName(AppInfo info1, AppInfo info2) {
            return info1.getPackageName().equals(info2.getPackageName());
        }

        @Override
        public final void onRemoved(int position, int count) {
            adapter.notifyItemRangeRemoved(position, count);
        }

        @Override
        public final void onInserted(int position, int count) {
            adapter.notifyItemRangeInserted(position, count);
        }

        @Override
        public final void onMoved(int fromPosition, int toPosition) {
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public final void onChanged(int position, int count) {
            adapter.notifyItemRangeChanged(position, count);
        }
    }
}
