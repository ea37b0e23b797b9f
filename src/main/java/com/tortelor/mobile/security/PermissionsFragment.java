/*
 * Runs the first-start onboarding: a pager of four pages with tab dots, advanced by the floating
 * button, whose last page holds a continue button. Continue records the "_permissions" flag, calls
 * refresh and requests every permission listed by DeviceInfo. refresh switches to the default
 * screen only when the flag is set and all those permissions are granted. The nested adapter
 * inflates each page and pads shorter page titles to the tallest title's height. hasAllPermissions
 * and isPermissionGranted are static and need only a Context.
 */
package com.tortelor.mobile.security;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public final class PermissionsFragment extends MenuFragment {

    private ViewPager pager;
    private TabLayout tabLayout;

    public PermissionsFragment() {
        fabEnabled = false;
        showMenu = false;
        startTitleRes = R.string.str_continue;
    }

    /**
     * Stops at the first permission that is not granted; an empty permission list returns true.
     */
    public static Boolean hasAllPermissions(Context context) {
        for (String permission : DeviceInfo.getPermissions()) {
            if (!isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static Boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_permissions, container, false);
        pager = rootView.findViewById(R.id.permissions_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // With four pages, positions 0 to 2 show the chevron button and the tabs, while
                // position 3, the last, hides both.
                if (position < pager.getAdapter().getCount() - 1) {
                    host.setFabImage(R.drawable.ic_chevron_right);
                    tabLayout.setVisibility(View.VISIBLE);
                } else {
                    host.hideFab();
                    tabLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout = rootView.findViewById(R.id.permissions_tab);
        // Passing true keeps the tabs in step with the adapter, which is only attached later in
        // onViewCreated.
        tabLayout.setupWithViewPager(pager, true);
        return rootView;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        pager.setAdapter(new PermissionsPagerAdapter());
        // A limit equal to the page count keeps every page instantiated, so each title's measured
        // height is recorded once and the pages stay in place.
        pager.setOffscreenPageLimit(PermissionsPagerAdapter.layoutIds.length);
        host.setFabImage(R.drawable.ic_chevron_right);
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);
        switch (view.getId()) {
            case R.id.permissions_btn_continue:
                // The flag is stored before refresh so that, when every permission is already
                // granted, refresh moves straight to the default screen.
                settings.putBoolean("_permissions", true);
                refresh();
                ActivityCompat.requestPermissions(host, DeviceInfo.getPermissions(), 0);
                break;
            case R.id.main_floating_button:
                // On the last page the button does nothing; onPageSelected has hidden it there
                // anyway.
                if (pager.getCurrentItem() < pager.getAdapter().getCount() - 1) {
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
                break;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (hasAllPermissions(host) && settings.isEnabled("_permissions")) {
            host.showDefaultScreen();
        }
    }

    /**
     * Page views double as the pager's keys: instantiateItem returns the inflated view and
     * isViewFromObject compares by identity.
     */
    static class PermissionsPagerAdapter extends PagerAdapter {

        private static final int[] layoutIds = new int[]{
                R.layout.inflater_about_locate,
                R.layout.inflater_about_secure,
                R.layout.inflater_about_protect,
                R.layout.inflater_about_permissions
        };
        /**
         * Largest title height seen across all pages; it is shared by every page and only ever
         * grows.
         */
        private int tallestHeight = 0;

        private PermissionsPagerAdapter() {
        }

        // Stretch every page title to the height of the tallest one seen so far
        @Override
        public void finishUpdate(ViewGroup viewGroup) {
            super.finishUpdate(viewGroup);
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                TextView title = viewGroup.getChildAt(i).findViewById(R.id.about_title);
                // Titles not yet measured report 0 and are skipped, and a title already as tall as
                // tallestHeight is left unchanged.
                if (title != null && title.getMeasuredHeight() > 0 && title.getMeasuredHeight() < tallestHeight) {
                    title.setHeight(tallestHeight);
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = FontHelper.inflateWithFonts(layoutIds[position], container, false);
            container.addView(view);
            TextView title = view.findViewById(R.id.about_title);
            if (title != null) {
                // The listener records the title's height after its first layout and removes
                // itself at once, so each page contributes once. API levels below Jelly Bean only
                // have the older removeGlobalOnLayoutListener name.
                title.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        if (title.getHeight() > tallestHeight) {
                            tallestHeight = title.getHeight();
                        }
                    }
                });
            }
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return layoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
