/*
 * Edits a list of strings stored under one SettingsStore key and shows them sorted; each row shows
 * the string or, when CallInfo for it has a name, that name with details and photo. A tap asks for
 * confirmation before deleting. Each add or remove saves the whole list, reads it back from the
 * store and sorts it, so the rows match what was saved.
 */
package com.tortelor.mobile.security;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.tortelor.mobile.security.views.MenuRow;

import java.util.ArrayList;
import java.util.Collections;

public final class StringListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final BaseActivity activity;
    private final String key;
    private final SettingsStore prefs;
    private final ArrayList<String> items;

    public StringListAdapter(BaseActivity activity, String key) {
        this.activity = activity;
        this.key = key;
        prefs = SettingsStore.getInstance(activity);
        // The list returned by getList is kept and changed in place; it is sorted by natural
        // String order.
        items = prefs.getList(key);
        Collections.sort(items);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Add an item and update list.
     *
     * @param item String to add.
     */
    public final void addItem(String item) {
        synchronized (items) {
            items.add(item);
            prefs.putList(key, items);
            // After saving, the list is rebuilt from the store and sorted again, so the adapter
            // shows the stored form rather than the in-memory edit.
            items.clear();
            items.addAll(prefs.getList(key));
            Collections.sort(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Remove string and update.
     *
     * @param item String to remove.
     */
    private void removeItem(String item) {
        synchronized (items) {
            // remove(Object) drops only the first equal entry.
            items.remove(item);
            prefs.putList(key, items);
            items.clear();
            items.addAll(prefs.getList(key));
            Collections.sort(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = FontHelper.inflateWithFonts(R.layout.inflater_menu_row, parent, false);
        return new ItemViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder vh, int idx) {
        ItemViewHolder holder = (ItemViewHolder) vh;
        final String number = items.get(idx);
        holder.row.setTitle(number);
        holder.row.setInfo("");
        // Title, info and image are reset on each bind so a recycled row keeps nothing from its
        // previous entry.
        holder.row.setImageResource(R.drawable.ic_person);

        // CallInfo is built for every bind on the calling thread; when it has no name, the raw
        // string stays as the title.
        final CallInfo callInfo = new CallInfo(activity, number);
        if (callInfo.getName() != null) {
            holder.row.setTitle(callInfo.getName());
            holder.row.setInfo(callInfo.getDetails());
        }
        if (callInfo.getPhoto() != null) {
            holder.row.setBitmap(callInfo.getPhoto());
        }
        // The captured string, not the displayed title, is what gets removed.
        holder.row.setOnClickListener(view -> confirmDelete(holder, number, view));
    }

    private void confirmDelete(ItemViewHolder holder, String number, View view) {
        // The message uses the row's current title, which may be the CallInfo name rather than the
        // stored string.
        new AlertDialog.Builder(activity).setMessage(String.format(activity.getString(R.string.str_confirm_delete), holder.row.getTitle())).setPositiveButton(android.R.string.yes, (dialog, which) -> {
            deleteConfirmed(number, dialog, which);
        }).setNegativeButton(android.R.string.no, (dialog, which) -> {
            cancelDelete(dialog, which);
        }).show();
    }

    private void deleteConfirmed(String number, DialogInterface dialog, int which) {
        // The dialog is dismissed before removal; removeItem then saves and redraws the list.
        BaseActivity.dismissDialog(dialog);
        removeItem(number);
    }

    private static void cancelDelete(DialogInterface dialog, int which) {
        BaseActivity.dismissDialog(dialog);
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        final MenuRow row;

        ItemViewHolder(View v) {
            super(v);
            row = (MenuRow) v;
        }
    }
}
