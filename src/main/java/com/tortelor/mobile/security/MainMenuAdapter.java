/*
 * Feeds the main menu list from one fixed, shared list of nine entries. Each entry caches and
 * persists its own status line. When a row is bound, it gets its icon, title and click handler
 * right away. A background thread then fetches the entry's status, and the result is posted back
 * through the host's handler. The result is applied only if the holder still shows the same entry.
 * Entries in category 2 are premium: the status of a locked entry becomes a subscription notice,
 * and tapping it opens the subscription screen instead of the feature.
 */
package com.tortelor.mobile.security;

import android.content.Context;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.MenuViewHolder> {

    private final BaseActivity navigator;

    /**
     * Category 2 marks premium entries, category 0 the basic one, and category 1 all the others.
     * extraTitleIds lists more title strings tied to an entry. Only anti-theft has any: its secure
     * wipe title.
     */
    public static class MenuEntry {

        private final int menuId;
        private final int iconRes;
        private final int titleRes;
        private final int[] extraTitleIds;
        private final int category;
        /**
         * cachedStatus and cachedAt are guarded by the synchronized getStatus. Concurrent bind
         * threads for the same entry therefore build its status one at a time.
         */
        private StatusIndicator cachedStatus = null;
        private long cachedAt = 0;

        private MenuEntry(int inMenuId, int inIcon, int inTitle, int inCategory, int[] inExtraTitles) {
            menuId = inMenuId;
            iconRes = inIcon;
            titleRes = inTitle;
            category = inCategory;
            extraTitleIds = inExtraTitles;
        }

        private MenuEntry(int inMenuId, int inIcon, int inTitle, int inCategory) {
            // An empty array instead of null lets getExtraTitleIds callers loop without a null
            // check.
            this(inMenuId, inIcon, inTitle, inCategory, new int[0]);
        }

        public static ArrayList<MenuEntry> createAll() {
            ArrayList<MenuEntry> items = new ArrayList<>();

            items.add(new MenuEntry(
                    R.id.id_menu_anti_theft,
                    R.drawable.ic_main_menu_anti_theft,
                    R.string.menu_anti_theft,
                    1,
                    new int[]{
                            R.string.anti_theft_secure_wipe
                    }));

            items.add(new MenuEntry(
                    R.id.id_menu_antivirus,
                    R.drawable.ic_main_menu_antivirus,
                    R.string.menu_antivirus,
                    1));

            items.add(new MenuEntry(
                    R.id.id_menu_app_lock,
                    R.drawable.ic_main_menu_app_lock,
                    R.string.menu_app_lock,
                    1));

            items.add(new MenuEntry(
                    R.id.id_menu_call_blocker,
                    R.drawable.ic_main_menu_call_blocker,
                    R.string.menu_call_blocker,
                    1));

            items.add(new MenuEntry(
                    R.id.id_menu_geofence,
                    R.drawable.ic_main_menu_geofencing,
                    R.string.menu_geofence,
                    2));
            items.add(new MenuEntry(
                    R.id.id_menu_parental_control,
                    R.drawable.ic_main_menu_parental_control,
                    R.string.menu_parental_control,
                    2));
            items.add(new MenuEntry(
                    R.id.id_menu_privacy_advisor,
                    R.drawable.ic_main_menu_privacy_advisor,
                    R.string.menu_privacy_advisor,
                    2));
            items.add(new MenuEntry(
                    R.id.id_menu_security_advisor,
                    R.drawable.ic_main_menu_security_advisor,
                    R.string.menu_security_advisor,
                    2));

            items.add(new MenuEntry(
                    R.id.id_menu_settings,
                    R.drawable.ic_main_menu_settings,
                    R.string.menu_settings,
                    0));

            return items;
        }

        /**
         * A cached status is reused for 300 ms of elapsedRealtime after cachedAt. cachedAt is set
         * only when a fragment builds the status, not in the locked-premium branch. Each rebuilt
         * status is written to the settings store as JSON with keys "s" (status number as text)
         * and "t" (label), under the menu id's resource name. For example, status 3 with label "X"
         * stores s="3" and t="X". A cache hit returns before that write.
         */
        public synchronized StatusIndicator getStatus(final Context host) {
            if (cachedStatus != null && SystemClock.elapsedRealtime() < cachedAt + 300) {
                return cachedStatus;
            }

            // A premium entry seen by a non-premium account gets status 0. bindStatus draws status
            // 0 in the error style.
            if (isPremium() && !AuthManager.isPremium(host)) {
                cachedStatus = new StatusIndicator(0, host.getString(R.string.subscription_premium));
            } else {
                cachedAt = SystemClock.elapsedRealtime();

                switch (menuId) {
                    case R.id.id_menu_anti_theft:
                        cachedStatus = AntiTheftFragment.buildStatus(host);
                        break;
                    case R.id.id_menu_antivirus:
                        cachedStatus = AntivirusFragment.getStatus(host);
                        break;
                    case R.id.id_menu_call_blocker:
                        cachedStatus = CallBlockerFragment.createBlockModeStatus(host);
                        break;
                    case R.id.id_menu_privacy_advisor:
                        cachedStatus = PrivacyAdvisorFragment.buildSummary(host);
                        break;
                    case R.id.id_menu_security_advisor:
                        cachedStatus = SecurityAdvisorFragment.buildStatus(host);
                        break;
                    case R.id.id_menu_geofence:
                        cachedStatus = GeofenceListFragment.buildStatus(host);
                        break;
                    case R.id.id_menu_app_lock:
                        cachedStatus = AppLockFragment.getAppLockStatus(host);
                        break;
                    case R.id.id_menu_settings:
                        cachedStatus = SettingsFragment.buildStatus(host);
                        break;
                    case R.id.id_menu_parental_control:
                        cachedStatus = ParentalControlFragment.buildSummary(host);
                        break;
                    default:
                        // Only reached by an id that createAll does not produce, since every entry
                        // it builds has a case above.
                        cachedStatus = MenuFragment.createDefaultStatus(host);
                        break;
                }
            }

            final HashMap<String, String> statusData = new HashMap<>();
            statusData.put("s", Integer.toString(cachedStatus.getStatus()));
            statusData.put("t", cachedStatus.getLabel());
            final String name = host.getResources().getResourceName(menuId);
            SettingsStore.getInstance(host).putString(name, new JSONObject(statusData).toString());

            return cachedStatus;
        }

        public Boolean isPremium() {
            return category == 2;
        }

        public Boolean isBasic() {
            return category == 0;
        }

        public int getMenuId() {
            return menuId;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public int[] getExtraTitleIds() {
            return extraTitleIds;
        }
    }

    /**
     * Static, so every adapter instance and every caller of getMenuItems share the same entries
     * and their caches.
     */
    private static final ArrayList<MenuEntry> menuItems = MenuEntry.createAll();

    public static ArrayList<MenuEntry> getMenuItems() {
        return menuItems;
    }

    public MainMenuAdapter(BaseActivity inHost) {
        super();
        navigator = inHost;
        // Stable ids work because getItemId returns the position and the list never changes order
        // or size.
        setHasStableIds(true);
    }


    /**
     * An id without a case does nothing. The caller checks premium access beforehand, as
     * handleItemClick does.
     */
    public static void clickHandle(BaseActivity host, int id) {
        switch (id) {
            case R.id.id_menu_anti_theft:
                host.switchFragment(new AntiTheftFragment());
                break;
            case R.id.id_menu_antivirus:
                host.switchFragment(new AntivirusFragment());
                break;
            case R.id.id_menu_call_blocker:
                host.switchFragment(new CallBlockerFragment());
                break;
            case R.id.id_menu_privacy_advisor:
                host.switchFragment(new PrivacyAdvisorFragment());
                break;
            case R.id.id_menu_security_advisor:
                host.switchFragment(new SecurityAdvisorFragment());
                break;
            case R.id.id_menu_geofence:
                host.switchFragment(new GeofenceListFragment());
                break;
            case R.id.id_menu_app_lock:
                host.switchFragment(new AppLockFragment());
                break;
            case R.id.id_menu_settings:
                host.switchFragment(new SettingsFragment());
                break;
            case R.id.id_menu_parental_control:
                host.switchFragment(new ParentalControlFragment());
                break;
        }
    }

    private void bindStatus(MenuViewHolder viewHolder, StatusIndicator status) {
        DisplayMetrics metrics = navigator.getResources().getDisplayMetrics();
        // Integer division truncates the density ratio before it is multiplied by 4. For example,
        // 480 dpi gives 480/160 = 3, so 12 px, and 240 dpi gives 1, so 4 px.
        int padding = (metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT) * 4;

        viewHolder.infoView.setText(status.getLabel().trim());
        if (status.getStatus() == 0) {
            viewHolder.infoView.setBackgroundResource(R.color.colorStatusError);
            viewHolder.infoView.setAllCaps(true);
            viewHolder.infoView.setTypeface(null, Typeface.BOLD);
            viewHolder.infoView.setPadding(padding, 0, padding, 0);
        } else {
            viewHolder.infoView.setBackgroundResource(android.R.color.transparent);
            viewHolder.infoView.setAllCaps(false);
            viewHolder.infoView.setTypeface(null, Typeface.NORMAL);
            viewHolder.infoView.setPadding(0, 0, 0, 0);
        }
        status.applyTo(viewHolder.statusIcon);
    }

    @Override
    public final MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = FontHelper.inflateWithFonts(R.layout.inflater_main_menu, parent, false);

        return new MenuViewHolder(root);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public final void onBindViewHolder(MenuViewHolder viewHolder, int position) {
        final MenuEntry item = menuItems.get(position);

        viewHolder.icon.setImageResource(item.iconRes);
        viewHolder.icon.setContentDescription(navigator.getString(item.titleRes));
        viewHolder.titleView.setText(navigator.getString(item.titleRes));
        viewHolder.root.setOnClickListener(view -> handleItemClick(item, view));
        // item is set before the thread starts, and loadStatusAsync compares against it to drop
        // results that arrive after the holder is rebound.
        viewHolder.item = item;

        // Status building runs off the main thread because it queries permissions, settings and
        // system services. Each bind starts a fresh thread, and the result is dropped if the holder
        // shows another item by the time it arrives.
        new Thread(() -> loadStatusAsync(item, viewHolder)).start();
    }

    private void handleItemClick(MenuEntry item, View view) {
        // Entries outside category 2 always open. Premium entries open only for premium accounts.
        if (!item.isPremium() || AuthManager.isPremium(navigator)) {
            clickHandle(navigator, item.menuId);
        } else {
            navigator.switchFragment(new SubscriptionFragment());
        }
    }

    private void loadStatusAsync(MenuEntry item, MenuViewHolder viewHolder) {
        // Runs on the worker thread. Only the posted block touches views, and it first checks that
        // the holder still shows this entry.
        final StatusIndicator status = item.getStatus(navigator);

        navigator.getHandler().post(() -> { if (viewHolder.item == item) applyStatus(viewHolder, status); });
    }

    private void applyStatus(MenuViewHolder viewHolder, StatusIndicator status) {
        bindStatus(viewHolder, status);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    // Return the size of your data set (invoked by the layout manager)
    @Override
    public final int getItemCount() {
        return menuItems.size();
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    static class MenuViewHolder extends RecyclerView.ViewHolder {

        final ImageView icon;
        final ImageView statusIcon;
        final TextView titleView;
        final TextView infoView;
        final View root;
        MenuEntry item;

        MenuViewHolder(View v) {
            super(v);

            root = v;
            statusIcon = v.findViewById(R.id.main_menu_status);
            icon = v.findViewById(R.id.main_menu_image);
            titleView = v.findViewById(R.id.main_menu_title);
            infoView = v.findViewById(R.id.main_menu_info);
        }
    }
}
