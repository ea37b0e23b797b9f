/*
 * Shows apps filtered by a selection string, such as "detection > 0" passed from the antivirus
 * screen's malware row. newInstance packs the selection and the title, info and icon resources
 * into arguments, and onCreate unpacks them into the base fields. onActivityCreated builds the
 * list adapter for the selection, and refresh() reloads it.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class SelectionListFragment extends MenuFragment {

    private RecyclerView recyclerView;
    private AppListAdapter listAdapter;
    private String selection = null;

    /**
     * The framework needs a public no-argument constructor to recreate fragments. The arguments
     * bundle is restored on recreation, so the data goes through newInstance.
     */
    public SelectionListFragment() {
    }

    public static SelectionListFragment newInstance(String selection, int titleRes, int infoRes, int drawableRes) {
        SelectionListFragment fragment = new SelectionListFragment();
        Bundle args = new Bundle();
        args.putString("selection", selection);
        args.putInt("titleRes", titleRes);
        args.putInt("infoRes", infoRes);
        args.putInt("drawableRes", drawableRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, the host goes back and the fields stay at their defaults.
        if (getArguments() == null) {
            this.host.onBackPressed();
            return;
        }

        this.titleRes = getArguments().getInt("titleRes");
        this.infoRes = getArguments().getInt("infoRes");
        this.iconRes = getArguments().getInt("drawableRes");
        this.startTitleRes = this.titleRes;
        this.selection = getArguments().getString("selection");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_recycler_view, container, false);
        this.recyclerView = this.rootView.findViewById(R.id.recycler_view);
        return this.rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LinearLayoutManager layout = new LinearLayoutManager(this.host);
        layout.setInitialPrefetchItemCount(10);
        layout.setItemPrefetchEnabled(true);

        // Passes the selection with no settings key, the reverse of the app-lock list, which
        // passes a key and no selection.
        this.listAdapter = new AppListAdapter(this.host, this.selection, null);

        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.setItemViewCacheSize(10);
        this.recyclerView.setDrawingCacheEnabled(true);
        this.recyclerView.setLayoutManager(layout);
        this.recyclerView.setAdapter(this.listAdapter);
    }

    @Override
    public void refresh() {
        super.refresh();

        // Needs listAdapter, which is created only in onActivityCreated.
        this.listAdapter.reload();
    }
}
