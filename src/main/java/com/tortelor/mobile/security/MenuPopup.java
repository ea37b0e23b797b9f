package com.tortelor.mobile.security;

import android.content.Context;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuItemImpl;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.MenuView;

/**
 * Base of a popup that shows a menu as a list: the setters a popup takes, the item click that
 * performs the item, and the measuring helpers. A popup has no menu view of its own.
 */
abstract class MenuPopup implements MenuPresenter, AdapterView.OnItemClickListener {

    public abstract void show();

    public abstract void dismiss();

    public abstract boolean isShowing();

    public abstract ListView getListView();

    public abstract void setAnchorView(View anchor);

    public abstract void setForceShowIcon(boolean forceShow);

    public abstract void setGravity(int gravity);

    public abstract void setHorizontalOffset(int x);

    public abstract void setVerticalOffset(int y);

    public abstract void setOnDismissListener(PopupWindow.OnDismissListener listener);

    public abstract void setShowTitle(boolean showTitle);

    /**
     * No epicenter is set, so the window's transitions start from the anchor.
     */
    public Rect getEpicenterBounds() {
        return null;
    }

    /**
     * Performs the clicked item on the adapter's menu, with this popup as the presenter that opens
     * its sub-menu.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter adapter = (ListAdapter) parent.getAdapter();
        ListAdapter menuAdapter = adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
        ((MenuAdapter) menuAdapter).getAdapterMenu().performItemAction((MenuItem) adapter.getItem(position), this, 0);
    }

    @Override
    public MenuView getMenuView(ViewGroup root) {
        throw new UnsupportedOperationException("A menu popup has no menu view");
    }

    @Override
    public boolean expandItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public boolean collapseItemActionView(MenuBuilder menu, MenuItemImpl item) {
        return false;
    }

    @Override
    public int getId() {
        return 0;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return null;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
    }

    /**
     * The widest item view of the adapter, measured without limits, but at most maxAllowedWidth.
     */
    protected static int measureMenuWidth(ListAdapter adapter, ViewGroup parent, Context context, int maxAllowedWidth) {
        int width = 0;
        View itemView = null;
        int itemType = 0;
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        if (parent == null) {
            parent = new FrameLayout(context);
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // A view is only reused for an item of the same view type.
            if (adapter.getItemViewType(i) != itemType) {
                itemType = adapter.getItemViewType(i);
                itemView = null;
            }
            itemView = adapter.getView(i, itemView, parent);
            itemView.measure(spec, spec);
            if (itemView.getMeasuredWidth() >= maxAllowedWidth) {
                return maxAllowedWidth;
            }
            width = Math.max(width, itemView.getMeasuredWidth());
        }
        return width;
    }

    /**
     * Icon space is kept when any visible item of the menu has an icon.
     */
    protected static boolean shouldPreserveIconSpacing(MenuBuilder menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getIcon() != null) {
                return true;
            }
        }
        return false;
    }
}
