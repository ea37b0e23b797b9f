/*
 * Hosts screen navigation in one activity: a fixed main menu fragment and one content fragment
 * tagged "frag", swapped by replaceFragment with a manual back stack, a login gate and a delayed
 * local broadcast that refreshes whichever fragments are resumed. Screens call switchFragment and
 * navigateBack; replaceFragment decides whether to push the outgoing fragment, divert to
 * LoginFragment while keeping the requested one as pending, or fall back to the menu, then
 * updateLayout and setToolbarInfo reset pane visibility and the collapsing app bar. The multi-pane
 * and logged-in flags survive recreation through the saved-instance bundle, and onCreate finds the
 * content fragment again by its tag. Clicks, activity results and permission results are forwarded
 * to resumed fragments. Subclasses supply handleIntent and showDefaultScreen.
 */
package com.tortelor.mobile.security;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Stack;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * Static, so shared by all instances; while true, further refresh requests are ignored because
     * one broadcast is already scheduled.
     */
    private static Boolean refreshPending = false;
    /**
     * Holds only fragments that were showing when their isShowMenu returned true; popped by
     * navigateBack.
     */
    private final Stack<MenuFragment> backStack = new Stack<>();
    /**
     * Created once per activity and reused; replaceFragment treats any MainMenuFragment as null,
     * meaning "show the menu".
     */
    private final MenuFragment menuFragment = new MainMenuFragment();
    /**
     * Bound to the main looper, so work posted here, including icon results from AppListAdapter,
     * runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    protected SettingsStore prefs;
    protected MenuFragment currentFragment;
    private TextView infoText;
    private AppBarLayout appBar;
    private View contentView;
    private FloatingActionButton fab;
    /**
     * Broadcast receiver
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isFinishing()) {
                // Refresh is skipped once the activity is finishing and is run through
                // runOnUiThread so fragments are touched on the UI thread.
                runOnUiThread(() -> refreshActivity(BaseActivity.this));
            }
        }

        private void refreshActivity(BaseActivity activity) {
            activity.refreshFragments();
        }
    };
    /**
     * Set only through setMultiPaneEnabled; while false, updateLayout leaves pane visibility
     * unchanged.
     */
    private Boolean multiPane = false;
    private Boolean tabletScreen = false;
    /**
     * elapsedRealtime of the last accepted click, for the 300 ms debounce in clickHandle.
     */
    private long lastClickTime = 0;
    /**
     * The screen requested before login; showPendingFragment shows it once login completes.
     */
    private MenuFragment pendingFragment = null;
    private Boolean loggedIn = false;
    private FirebaseAnalytics analytics = null;

    /**
     * Coalesces bursts: the first call schedules one broadcast 300 ms later and calls inside that
     * window return early; e.g. calls at 0, 100 and 250 ms give a single broadcast at 300 ms. The
     * flag clears only when the broadcast is sent.
     */
    public static void requestRefresh(Context context) {
        if (refreshPending) {
            return;
        }
        refreshPending = true;
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            sendRefreshBroadcast(context);
        }, 300);
    }

    private static void sendRefreshBroadcast(Context context) {
        // Sent in-process only; every BaseActivity between onStart and onStop has a receiver
        // registered for "Activity.REFRESH".
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("Activity.REFRESH"));
        refreshPending = false;
    }

    /**
     * Go to home.
     */
    public static void goHome(Context context) {
        // ACTION_MAIN with the home category opens the launcher's home screen, leaving this app in
        // the background.
        Intent i = IntentUtils.createIntent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(i);
    }

    /**
     * Dismiss a dialog if it is still showing, using a try/catch block to ignore exception
     */
    public static void dismissDialog(DialogInterface di) {
        if (di == null) {
            return;
        }

        // Only Dialog instances can be checked; other DialogInterface implementations go straight
        // to dismiss.
        if (di instanceof Dialog) {
            Dialog dialog = (Dialog) di;
            Context context = dialog.getContext();
            // A dialog whose activity is finishing is left alone, since its window is going away.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            if (!dialog.isShowing()) {
                return;
            }
        }

        // Any remaining error from dismiss is swallowed, so callers such as button handlers need
        // no handling.
        try {
            di.dismiss();
        } catch (Throwable ignore) {
        }
    }

    /**
     * @return Main thread handler.
     */
    public Handler getHandler() {
        return handler;
    }

    /**
     * Log a screen view to analytics.
     */
    public final void logScreenView(String screenName) {
        // analytics is null when FirebaseAnalytics.getInstance failed in onCreate, making logging
        // a no-op.
        if (analytics == null) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        analytics.logEvent("fragment_view", bundle);
        // The name is recorded both as a custom "fragment_view" event with the screen-name
        // parameter and as the current screen.
        analytics.setCurrentScreen(this, screenName, null);
    }

    /**
     * @param bundle Instance to save.
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // Keys "mul" and "log" must match the ones read back in onCreate.
        bundle.putBoolean("mul", multiPane);
        bundle.putBoolean("log", loggedIn);
        super.onSaveInstanceState(bundle);
    }

    /**
     * Show pending fragment or default main screen.
     */
    public final void showPendingFragment() {
        // Setting loggedIn first means switchFragment below no longer diverts the pending fragment
        // back to LoginFragment.
        loggedIn = true;

        if (pendingFragment != null) {
            switchFragment(pendingFragment);
            // Cleared so a later call does not reopen the same screen.
            pendingFragment = null;
        } else {
            showDefaultScreen();
        }
    }

    /**
     * Register local receiver and refresh activity.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so only started activities refresh;
        // refreshFragments runs at once to pick up changes made while stopped.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("Activity.REFRESH"));
        refreshFragments();
    }

    /**
     * Unregister local receiver.
     */
    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        super.onStop();
    }

    /**
     * @param savedInstanceState Instance state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics failure is tolerated and the activity runs without logging.
        try {
            analytics = FirebaseAnalytics.getInstance(this);
        } catch (Throwable ignore) {
            analytics = null;
        }

        if (savedInstanceState != null) {
            // Restored before setContentView so updateLayout below sees the right mode.
            if (savedInstanceState.getBoolean("mul", false)) {
                setMultiPaneEnabled();
            }
            loggedIn = savedInstanceState.getBoolean("log", false);
            // The fragment manager recreates the committed content fragment; finding it by the
            // "frag" tag reuses it instead of adding another.
            currentFragment = (MenuFragment) getSupportFragmentManager().findFragmentByTag("frag");
        }

        setContentView(R.layout.activity_main);
        FontHelper.applyFonts(getWindow().getDecorView());
        // The back stack lives only in memory and is not saved, so after recreation back goes to
        // the menu or finishes.
        backStack.clear();
        prefs = SettingsStore.getInstance(this);
        infoText = findViewById(R.id.main_info);
        appBar = findViewById(R.id.main_appbar);
        appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, offset) -> {
            // Fades the info text as the bar collapses: offset 0 gives alpha 1 and offset equal to
            // minus the scroll range gives 0; e.g. offset -50 with range 200 gives 0.75.
            float offsetAlpha = 1f - ((float) Math.abs(offset) / (float) appBarLayout.getTotalScrollRange());
            infoText.setAlpha(offsetAlpha);
        });
        Toolbar toolbar = findViewById(R.id.main_toolbar);
        setSupportActionBar(toolbar);
        contentView = findViewById(R.id.main_layout);
        fab = findViewById(R.id.main_floating_button);
        // Computed once per creation; decides whether the menu pane stays beside content.
        tabletScreen = isTabletScreen();

        // A restored fragment only needs the layout applied without animation; otherwise the
        // launching intent gets the first chance, and the default screen shows when it is not
        // handled.
        if (currentFragment != null) {
            updateLayout(false);
        } else if (!handleIntent(getIntent())) {
            showDefaultScreen();
        }
    }

    /**
     * @param intent Intent.
     */
    @Override
    protected final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The return value is ignored here, so an unhandled new intent leaves the current screen
        // in place.
        handleIntent(intent);
    }

    /**
     * Display an information dialog with given message.
     */
    public final void showMessageDialog(String message) {
        new AlertDialog.Builder(this).setMessage(message).setCancelable(true).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dismissDialog(dialog);
        }).create().show();
    }

    /**
     * Show an information dialog message.
     */
    public final void showMessageResDialog(int msg) {
        new AlertDialog.Builder(this).setMessage(msg).setCancelable(true).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dismissDialog(dialog);
        }).create().show();
    }

    /**
     * Prevents double clicks and dispatches the click to resumed fragments.
     *
     * @param view Clicked view.
     */
    public final synchronized void clickHandle(View view) {
        // Debounce: a click within 300 ms of the last accepted one is dropped; e.g. clicks at 1000
        // and 1200 ms keep only the first. The timestamp moves only on accepted clicks.
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Menu and content can both be resumed in multi-pane mode, and each receives the same
        // view.
        if (menuFragment.isResumed()) {
            menuFragment.clickHandle(view);
        }

        if (currentFragment != null && currentFragment.isResumed()) {
            currentFragment.clickHandle(view);
        }
    }

    /**
     * Retrieve resumed fragments and perform a refresh.
     */
    private synchronized void refreshFragments() {
        // Only resumed fragments refresh; others are not updated here.
        if (currentFragment != null && currentFragment.isResumed()) {
            currentFragment.refresh();
        }
        if (menuFragment.isResumed()) {
            menuFragment.refresh();
        }
    }

    /**
     * @param fragment Fragment to display.
     */
    public final void switchFragment(MenuFragment fragment) {
        replaceFragment(fragment, true);
    }

    /**
     * Hide soft keyboard.
     */
    public final void hideKeyboard() {
        // setSoftInputMode sets the window's keyboard state, while hideSoftInputFromWindow closes
        // a keyboard already open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    /**
     * Display specific resource for FAB and bring button to front.
     */
    public void setFabImage(int resId) {
        fab.setImageResource(resId);
        fab.show();
        fab.bringToFront();

        /*
         * Reset the FAB image matrix scale through reflection.
         */
        try {
            // Reads the button's private "impl" field and calls its setImageMatrixScale with 1; on
            // Lollipop and later the method is looked up on the impl's superclass. Any failure is
            // ignored and the image stays as set above.
            Field mImplField = fab.getClass().getDeclaredField("impl");
            mImplField.setAccessible(true);
            Object mImpl = mImplField.get(fab);
            Class<?> aClass = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? mImpl.getClass().getSuperclass() : mImpl.getClass();
            Method setImageMatrixScale = aClass.getDeclaredMethod("setImageMatrixScale", float.class);
            setImageMatrixScale.setAccessible(true);
            setImageMatrixScale.invoke(mImpl, 1f);
        } catch (Exception ignore) {
        }
    }

    /**
     * Hide the floating button.
     */
    public void hideFab() {
        fab.hide();
    }

    /**
     * @param newFragment Fragment to display, or null for the menu.
     * @param addToStack  Add to back stack.
     */
    private synchronized void replaceFragment(MenuFragment newFragment, Boolean addToStack) {
        // Every switch starts with the button hidden and the keyboard closed; only setFabImage
        // shows the button again.
        hideFab();
        hideKeyboard();

        // The menu is never placed in the content frame; asking for it means clearing the content.
        if (newFragment instanceof MainMenuFragment) {
            newFragment = null;
        }

        // A fragment whose getHideMenu is true needs login: it is stored as pending and
        // LoginFragment is shown instead, without pushing to the back stack; showPendingFragment
        // resumes it later.
        if ((newFragment != null) && newFragment.getHideMenu() && !loggedIn) {
            pendingFragment = newFragment;
            newFragment = new LoginFragment();

            replaceFragment(newFragment, false);
            return;
        }

        // Only forward navigation pushes, and only when the outgoing fragment's isShowMenu is
        // true; back navigation passes false so a popped fragment is not pushed again.
        if (addToStack && (currentFragment != null) && currentFragment.isShowMenu()) {
            backStack.add(currentFragment);
        }

        if (newFragment != null) {
            // The "frag" tag is what onCreate uses to find this fragment after recreation.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_content_frame, newFragment, "frag").commit();
        } else if (currentFragment != null) {
            // When returning to the menu, the previous content fragment is attached again after
            // 500 ms with a commit that tolerates saved state, since the activity may have saved
            // state by then.
            MenuFragment last = currentFragment;
            handler.postDelayed(() -> {
                attachFragment(last);
            }, 500);
        }

        // null here means the menu is the current screen, which updateLayout and navigateBack rely
        // on.
        currentFragment = newFragment;
        updateLayout(true);
    }

    /**
     * Commit a transaction for the last fragment, delayed.
     *
     * @param last Last displayed fragment.
     */
    private void attachFragment(MenuFragment last) {
        getSupportFragmentManager().beginTransaction().attach(last).commitAllowingStateLoss();
    }

    /**
     * Update view visibility
     *
     * @param id       View id.
     * @param value    True to set as visible.
     * @param animated Use sliding on-off animation.
     */
    private void setViewVisibility(int id, boolean value, boolean animated) {
        if (animated) {
            int animResId;
            switch (id) {
                // Content slides in from and out to the right; the menu uses the left side.
                case R.id.main_content_frame:
                    animResId = value ? R.anim.enter_from_right : R.anim.exit_to_right;
                    break;

                case R.id.main_menu_frame:
                    // Showing a menu pane that is already visible only refreshes it, skipping the
                    // animation and visibility change.
                    if (value && findViewById(R.id.main_menu_frame).getVisibility() == View.VISIBLE) {
                        if (menuFragment.isVisible()) {
                            menuFragment.refresh();
                        }
                        return;
                    }
                    animResId = value ? R.anim.enter_from_left : R.anim.exit_to_left;
                    break;

                // Other ids return without any change, even their visibility.
                default:
                    return;
            }

            findViewById(id).startAnimation(AnimationUtils.loadAnimation(this, animResId));
        }

        if (value) {
            findViewById(id).setVisibility(View.VISIBLE);
        } else {
            findViewById(id).setVisibility(View.GONE);
        }
    }

    /**
     * Update views visibility.
     *
     * @param animated Use animations.
     */
    private void updateLayout(Boolean animated) {
        // Zero ids clear the title and info and collapse the app bar.
        setToolbarInfo(0, 0, 0);
        // Panes are managed only in multi-pane mode with a registered user; otherwise visibility
        // is left as it is.
        if (multiPane && prefs.isRegistered()) {
            // The menu fragment is added to its frame once and then kept.
            if (!menuFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_menu_frame, menuFragment).commit();
            }

            // With no content fragment, history is cleared, only the menu is shown, and a refresh
            // is scheduled so the menu shows current data.
            if (currentFragment == null) {
                backStack.clear();
                setViewVisibility(R.id.main_menu_frame, true, animated);
                setViewVisibility(R.id.main_content_frame, false, animated);
                requestRefresh(this);
            } else {
                setViewVisibility(R.id.main_content_frame, true, animated && currentFragment.getFabEnabled());
                // multiPane is true here, so the menu stays next to content only on tablet
                // screens; & binds tighter than &&, so animation needs animated and tabletScreen
                // and a true getFabEnabled.
                setViewVisibility(R.id.main_menu_frame, tabletScreen & multiPane, animated & tabletScreen && currentFragment.getFabEnabled());
            }
        }
    }

    /**
     * Enable the multi-pane layout.
     */
    protected final void setMultiPaneEnabled() {
        multiPane = true;
    }

    /**
     * @return True if the screen diagonal is larger than 7 inches.
     */
    private Boolean isTabletScreen() {
        DisplayMetrics dm = new DisplayMetrics();

        // From API 17 getRealMetrics is used, which counts the full display size; older versions
        // fall back to getMetrics.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        } else {
            getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        }

        // Zero density would make the division infinite, so such displays count as non-tablet.
        if (dm.xdpi == 0 || dm.ydpi == 0) {
            return false;
        }

        // Diagonal in inches from pixels over density; e.g. 1200x1920 pixels at 240 dpi is 5 by 8
        // inches, about 9.43 inches, so it counts as a tablet.
        return (Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2))) > 7;
    }

    /**
     * Navigate back on the home button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            navigateBack();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Navigate back to previous fragments or close the activity.
     */
    @Override
    public void onBackPressed() {
        navigateBack();
    }

    /**
     * Go back to the previous fragment, the menu, or finish the activity.
     */
    public void navigateBack() {
        // Order: pop history first; then, from a content screen with a registered user, go to the
        // menu; otherwise finish, which is what an unregistered user gets once history is empty.
        if (!backStack.isEmpty()) {
            replaceFragment(backStack.pop(), false);
        } else if ((currentFragment != null) && prefs.isRegistered()) {
            replaceFragment(null, false);
        } else {
            finish();
        }
    }

    /**
     * Dispatch event to resumed fragment.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results reach only the content fragment, and only while it is resumed.
        if ((currentFragment != null) && currentFragment.isResumed()) {
            currentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Dispatch event to resumed fragment.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if ((currentFragment != null) && currentFragment.isResumed()) {
            currentFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Update action bar style.
     *
     * @param titleId       Activity title.
     * @param infoId        Information text.
     * @param logoDrawable Information icon.
     */
    public void setToolbarInfo(int titleId, int infoId, int logoDrawable) {
        // A resource id of 0 means empty text.
        String title = (titleId == 0) ? "" : getString(titleId);
        getSupportActionBar().setTitle(title);

        String info = (infoId == 0) ? "" : getString(infoId);
        infoText.setText(info);
        infoText.setCompoundDrawablesWithIntrinsicBounds(0, logoDrawable, 0, 0);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) contentView.getLayoutParams();
        // Starts from a collapsed state: no scrolling behavior, zero app bar height and hidden
        // info; a non-empty title restores wrap-content height and scrolling, and info text or a
        // logo also expands the bar.
        layoutParams.setBehavior(null);

        CoordinatorLayout.LayoutParams appBarLayoutParams = ((CoordinatorLayout.LayoutParams) appBar.getLayoutParams());
        appBarLayoutParams.height = 0;
        appBar.setExpanded(false, true);
        infoText.setVisibility(View.GONE);
        // The up arrow shows only for registered users, matching navigateBack going to the menu
        // only for them.
        getSupportActionBar().setDisplayHomeAsUpEnabled(prefs.isRegistered());

        if (!title.isEmpty()) {
            appBarLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.setBehavior(new AppBarLayout.ScrollingViewBehavior());

            if (!info.isEmpty() || (logoDrawable != 0)) {
                infoText.setVisibility(View.VISIBLE);
                appBar.setExpanded(true, true);
            }
        }

        // Params were changed in place, so they are set again and layout requested for the new
        // height and behavior to apply.
        appBar.setLayoutParams(appBarLayoutParams);
        appBar.requestLayout();
        contentView.setLayoutParams(layoutParams);
        contentView.requestLayout();
    }

    /**
     * Handle an intent.
     */
    protected boolean handleIntent(Intent intent) {
        // By default nothing is handled; returning false makes onCreate show the default screen.
        return false;
    }

    /**
     * Show the default screen.
     */
    public void showDefaultScreen() {
    }
}
