/*
 * Locks one app behind a drawn pattern. The package name comes from the arguments, the row shows
 * that app's label and icon, and each completed pattern's hash is compared with the stored pattern
 * hash. A match marks the package unlocked and calls refresh, which sends the task to the
 * background and finishes the activity once the package counts as recently unlocked. A miss shows
 * the wrong pattern and re-enables input after 1000 ms through the host handler, and cancel
 * navigates back.
 */
package com.tortelor.mobile.security;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortelor.mobile.security.services.NotificationService;
import com.tortelor.mobile.security.views.MenuRow;
import com.tortelor.mobile.security.views.PatternView;

public final class PatternLockFragment extends MenuFragment {

    private MenuRow appInfoRow;
    private PatternView patternView;
    private String lockedPackage;

    public PatternLockFragment() {
        fabEnabled = false;
        titleRes = R.string.app_name_full;
        startTitleRes = R.string.screen_app_locked;
    }

    public static PatternLockFragment newInstance(Bundle bundle) {
        PatternLockFragment fragment = new PatternLockFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a package name there is nothing to unlock, so the user is sent home and
        // lockedPackage stays null.
        if (getArguments() == null || getArguments().getString("app_lock_package") == null) {
            BaseActivity.goHome(getActivity());
            return;
        }
        lockedPackage = getArguments().getString("app_lock_package");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_pattern_lock, container, false);
        appInfoRow = rootView.findViewById(R.id.pattern_lock_menu_item_app_info);
        patternView = rootView.findViewById(R.id.pattern_lock_pattern);
        patternView.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternComplete(int count) {
                // Success is decided only by comparing the drawn pattern's hash with the stored
                // hash string; the point count passed in is not used.
                if (patternView.getHash().equals(settings.getString("app_lock_pattern_hash"))) {
                    NotificationService.markAppUnlocked(lockedPackage);
                    refresh();
                } else {
                    // Show the wrong pattern for a second, then let the user try again
                    patternView.setInputEnabled(false);
                    patternView.setDisplayMode(PatternView.DisplayMode.Wrong);
                    // resetPattern clears the drawing and turns input back on after the delay, so
                    // a new attempt cannot begin while the wrong pattern is still shown.
                    host.getHandler().postDelayed(this::resetPattern, 1000);
                }
            }

            private void resetPattern() {
                patternView.clear();
                patternView.setInputEnabled(true);
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        AppInfo app = AppInfo.getByPackage(host, lockedPackage);
        if (app != null) {
            appInfoRow.setTitle(app.getLabel());
            appInfoRow.setStatus(-1);
            // A failed icon lookup is ignored, so the row keeps whatever drawable it had while the
            // label is still set.
            try {
                appInfoRow.setDrawable(host.getPackageManager().getApplicationIcon(app.getPackageName()));
            } catch (Exception ignored) {
            }
        }
        // The grid size is read from settings each time the view is created.
        patternView.setPatternSize(settings.getInt("app_lock_pattern_size"));
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);
        if (view.getId() == R.id.pattern_lock_btn_cancel) {
            host.navigateBack();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // Unlocking is confirmed by asking NotificationService rather than a local flag, so any
        // refresh leaves the screen once the package is recently unlocked.
        if (NotificationService.isRecentlyUnlocked(lockedPackage)) {
            host.moveTaskToBack(true);
            host.finish();
        }
    }
}
