/*
 * Shows a MenuBuilder's items as a single dropdown list beside an anchor view, using a
 * MenuPopupWindow filled by a MenuAdapter. The constructor registers the popup as a presenter on
 * the menu, so menu changes and closes reach updateMenuView and onCloseMenu. tryShow hooks
 * listeners onto the anchor and its ViewTreeObserver, measures the width once and shows the
 * window. onDismiss removes those hooks, closes the menu and notifies the dismiss listener. Once
 * dismissed, the popup cannot show again, because dismissed is never cleared.
 */
package com.tortelor.mobile.security;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuAdapter;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.appcompat.view.menu.SubMenuBuilder;
import androidx.appcompat.widget.MenuPopupWindow;
import androidx.core.view.ViewCompat;

final class StandardMenuPopup extends MenuPopup implements View.OnKeyListener, AdapterView.OnItemClickListener, PopupWindow.OnDismissListener, MenuPresenter {
    private static final int itemLayout = R.layout.abc_popup_menu_item_layout;
    private Callback callback;
    private final Context context;
    /**
     * Set only in onDismiss and never cleared; while it is true, isShowing is false and tryShow
     * refuses to show.
     */
    private boolean dismissed;
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * This is the anchor used at the next show; setAnchorView changes it without moving a popup
     * that is already showing.
     */
    private View anchor;
    private int dropDownGravity = 0;

    private final MenuBuilder menu;

    private final int maxWidth;
    final MenuPopupWindow popup;
    /**
     * While the popup is showing and not modal, each layout pass either dismisses it because the
     * captured anchor is gone or hidden, or calls show again so the window follows the anchor.
     */
    final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (StandardMenuPopup.this.isShowing() && !StandardMenuPopup.this.popup.isModal()) {
                View anchor = StandardMenuPopup.this.shownAnchor;
                if (anchor == null || !anchor.isShown()) {
                    StandardMenuPopup.this.dismiss();
                } else {
                    StandardMenuPopup.this.popup.show();
                }
            }
        }
    };
    private final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            if (StandardMenuPopup.this.treeObserver != null) {
                if (!StandardMenuPopup.this.treeObserver.isAlive()) {
                    // A ViewTreeObserver that is no longer alive throws when used, so a dead one
                    // is replaced by the view's current observer before the listener is removed.
                    StandardMenuPopup.this.treeObserver = view.getViewTreeObserver();
                }
                StandardMenuPopup.this.treeObserver.removeGlobalOnLayoutListener(StandardMenuPopup.this.globalLayoutListener);
            }
            // The listener also removes itself, so it acts at most once per registration.
            view.removeOnAttachStateChangeListener(this);
        }
    };
    /**
     * measured and measuredWidth cache the result of measureMenuWidth; updateMenuView clears
     * measured so the next show computes the width again.
     */
    private boolean measured;
    private int measuredWidth;
    private final boolean overflowOnly;
    private final int popupStyleAttr;
    private final int popupStyleRes;
    private boolean showHeader;
    /**
     * The anchor captured by the last tryShow. onDismiss removes listeners from it and submenu
     * popups are anchored to it, even if setAnchorView has changed anchor since.
     */
    View shownAnchor;
    /**
     * Non-null while the global layout listener is registered; tryShow checks for null to decide
     * whether to add the listener.
     */
    ViewTreeObserver treeObserver;

    private final MenuAdapter adapter;

    public StandardMenuPopup(Context context, MenuBuilder menu, View anchor, int popupStyleAttr, int popupStyleRes, boolean overflowOnly) {
        this.context = context;
        this.menu = menu;
        this.overflowOnly = overflowOnly;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        this.adapter = new MenuAdapter(this.menu, inflater, this.overflowOnly, itemLayout);
        this.popupStyleAttr = popupStyleAttr;
        this.popupStyleRes = popupStyleRes;
        Resources resources = context.getResources();
        // The limit is half the screen width or the configured dialog width, whichever is larger.
        // Example: a 1080-pixel-wide screen with a 600-pixel resource value gives max(540, 600) =
        // 600.
        this.maxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2, resources.getDimensionPixelSize(R.dimen.abc_config_prefDialogWidth));
        this.anchor = anchor;
        this.popup = new MenuPopupWindow(this.context, null, this.popupStyleAttr, this.popupStyleRes);
        menu.addMenuPresenter(this, context);
    }

    @Override
    public void setForceShowIcon(boolean forceShow) {
        this.adapter.setForceShowIcon(forceShow);
    }

    @Override
    public void setGravity(int gravity) {
        this.dropDownGravity = gravity;
    }

    /**
     * Returns true if the popup is already showing or is shown now. Returns false, changing
     * nothing, when the popup has been dismissed or has no anchor.
     */
    private boolean tryShow() {
        if (isShowing()) {
            return true;
        }
        if (this.dismissed || this.anchor == null) {
            return false;
        }
        this.shownAnchor = this.anchor;
        this.popup.setOnDismissListener(this);
        this.popup.setOnItemClickListener(this);
        this.popup.setModal(true);
        View view = this.shownAnchor;
        // The layout listener is added only when no observer is held, so a repeat show does not
        // register it twice.
        boolean needsListener = this.treeObserver == null;
        this.treeObserver = view.getViewTreeObserver();
        if (needsListener) {
            this.treeObserver.addOnGlobalLayoutListener(this.globalLayoutListener);
        }
        view.addOnAttachStateChangeListener(this.attachStateListener);
        this.popup.setAnchorView(view);
        this.popup.setDropDownGravity(this.dropDownGravity);
        if (!this.measured) {
            this.measuredWidth = measureMenuWidth(this.adapter, null, this.context, this.maxWidth);
            this.measured = true;
        }
        this.popup.setContentWidth(this.measuredWidth);
        // INPUT_METHOD_NOT_NEEDED keeps the popup from taking input method focus.
        this.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.popup.setEpicenterBounds(getEpicenterBounds());
        // This first show builds the list view, so getListView below is non-null and the key
        // listener and header can be attached.
        this.popup.show();
        ListView listView = this.popup.getListView();
        listView.setOnKeyListener(this);
        // The header appears only when setShowTitle(true) was called and the menu has a title. It
        // is added disabled and not selectable, so clicks on it do nothing.
        if (this.showHeader && this.menu.getHeaderTitle() != null) {
            FrameLayout frameLayout = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.abc_popup_menu_header_item_layout, listView, false);
            TextView textView = frameLayout.findViewById(android.R.id.title);
            if (textView != null) {
                textView.setText(this.menu.getHeaderTitle());
            }
            frameLayout.setEnabled(false);
            listView.addHeaderView(frameLayout, null, false);
        }
        // The header is added before the adapter is set, which older ListView versions require.
        this.popup.setAdapter(this.adapter);
        this.popup.show();
        return true;
    }

    @Override
    public void show() {
        if (!tryShow()) {
            // Also thrown after a dismiss, since tryShow then returns false even when an anchor is
            // set.
            throw new IllegalStateException("StandardMenuPopup cannot be used without an anchor");
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            this.popup.dismiss();
        }
    }

    @Override
    public boolean isShowing() {
        return !this.dismissed && this.popup.isShowing();
    }

    @Override
    public void onDismiss() {
        // The popup is marked dismissed, the menu is closed and both anchor listeners are removed
        // before the dismiss listener is told; that listener may be null after a submenu took it.
        this.dismissed = true;
        this.menu.close();
        if (this.treeObserver != null) {
            if (!this.treeObserver.isAlive()) {
                this.treeObserver = this.shownAnchor.getViewTreeObserver();
            }
            this.treeObserver.removeGlobalOnLayoutListener(this.globalLayoutListener);
            this.treeObserver = null;
        }
        this.shownAnchor.removeOnAttachStateChangeListener(this.attachStateListener);
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss();
        }
    }

    @Override
    public void updateMenuView(boolean modelChanged) {
        this.measured = false;
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setCallback(Callback cb) {
        this.callback = cb;
    }

    @Override
    public boolean onSubMenuSelected(SubMenuBuilder subMenu) {
        if (subMenu.hasVisibleItems()) {
            MenuPopupHelper subMenuPopup = new MenuPopupHelper(this.context, subMenu, this.shownAnchor, this.overflowOnly, this.popupStyleAttr, this.popupStyleRes);
            subMenuPopup.setPresenterCallback(this.callback);
            subMenuPopup.setForceShowIcon(MenuPopup.shouldPreserveIconSpacing(subMenu));
            // The dismiss listener moves to the submenu popup and is cleared here, so it fires
            // when the submenu closes instead of when this popup does.
            subMenuPopup.setOnDismissListener(this.dismissListener);
            this.dismissListener = null;
            this.menu.close(false);
            // Example: with END gravity in a left-to-right layout the absolute gravity is RIGHT,
            // so a horizontal offset of 10 on a 200-pixel-wide anchor places the submenu at x =
            // 210; with other gravity x stays 10.
            int x = this.popup.getHorizontalOffset();
            int y = this.popup.getVerticalOffset();
            // For right-aligned gravity the submenu starts at the anchor's right edge
            if (subMenuPopup.tryShow((Gravity.getAbsoluteGravity(this.dropDownGravity, ViewCompat.getLayoutDirection(this.anchor)) & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? x + this.anchor.getWidth() : x, y)) {
                if (this.callback != null) {
                    this.callback.onOpenSubMenu(subMenu);
                }
                // The callback hears of the submenu only when the submenu popup actually showed.
                return true;
            }
        }
        return false;
    }

    @Override
    public void initForMenu(Context context, MenuBuilder menu) {
    }

    @Override
    public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {
        // Closes for other menus, such as submenus, are ignored here.
        if (menu == this.menu) {
            dismiss();
            if (this.callback != null) {
                this.callback.onCloseMenu(menu, allMenusAreClosing);
            }
        }
    }

    @Override
    public boolean flagActionItems() {
        return false;
    }

    @Override
    public void setAnchorView(View anchor) {
        this.anchor = anchor;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Close on release of the menu key
        if (event.getAction() != KeyEvent.ACTION_UP || keyCode != KeyEvent.KEYCODE_MENU) {
            return false;
        }
        dismiss();
        return true;
    }

    @Override
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public ListView getListView() {
        return this.popup.getListView();
    }

    @Override
    public void setHorizontalOffset(int x) {
        // These offsets are also where any submenu opened from this popup starts.
        this.popup.setHorizontalOffset(x);
    }

    @Override
    public void setVerticalOffset(int y) {
        this.popup.setVerticalOffset(y);
    }

    @Override
    public void setShowTitle(boolean showTitle) {
        // Only tryShow reads this, so it must be set before show.
        this.showHeader = showTitle;
    }
}
