package com.tortelor.mobile.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPresenter;

import com.google.android.gms.measurement.AppMeasurement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Flags, drawable wrapper, menu popup, context holder, crash kit and analytics components. */
@RunWith(RobolectricTestRunner.class)
public class FlagsKitsAndComponentsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    static void refused(Class<? extends Exception> type, Runnable action) {
        try {
            action.run();
            fail();
        } catch (Exception e) {
            assertTrue(e.toString(), type.isInstance(e));
        }
    }

    @Test
    public void flagsReadTheFlagPreferencesOrFallBack() throws Exception {
        SharedPreferences prefs = FlagPreferences.getPreferences(app);
        assertSame(prefs, FlagPreferences.getPreferences(app));
        app.getSharedPreferences("google_sdk_flags", 0).edit().putBoolean("b", true).putInt("i", 7).putString("s", "x").commit();
        assertEquals(true, BooleanFlag.readValue(prefs, "b", false));
        assertEquals(7, (int) IntegerFlag.readValue(prefs, "i", 0));
        assertEquals("x", StringFlag.readValue(prefs, "s", null));
        assertEquals(3, (int) IntegerFlag.readValue(prefs, "s", 3));
        assertNull(LongFlag.readValue(prefs, "none", null));
        assertEquals(2, ShadowLog.getLogsForTag("FlagDataUtils").size()); // the two warnings
    }

    static class Inner extends Drawable {
        int draws, alpha;
        Object tint;
        @Override public void draw(Canvas c) { draws++; }
        @Override public void setAlpha(int a) { alpha = a; }
        @Override public void setColorFilter(ColorFilter f) { }
        @Override public void setTintList(ColorStateList t) { tint = t; }
        @Override public int getOpacity() { return PixelFormat.OPAQUE; }
    }

    @Test
    public void drawableWrapperForwardsToItsDrawable() {
        Inner inner = new Inner();
        DrawableWrapper wrapper = new DrawableWrapper(inner);
        int[] invalidations = {0};
        wrapper.setCallback(new Drawable.Callback() {
            @Override public void invalidateDrawable(Drawable d) { invalidations[0]++; }
            @Override public void scheduleDrawable(Drawable d, Runnable r, long w) { }
            @Override public void unscheduleDrawable(Drawable d, Runnable r) { }
        });
        wrapper.setBounds(1, 2, 30, 40);
        wrapper.draw(new Canvas());
        wrapper.setAlpha(99);
        wrapper.setLevel(5);
        wrapper.setState(new int[]{android.R.attr.state_pressed});
        wrapper.setTint(0xff00ff00);
        assertEquals(new Rect(1, 2, 30, 40), inner.getBounds());
        assertEquals(1, inner.draws);
        assertEquals(99, inner.alpha);
        assertEquals(5, inner.getLevel());
        assertArrayEquals(new int[]{android.R.attr.state_pressed}, inner.getState());
        assertEquals(0xff00ff00, ((ColorStateList) inner.tint).getDefaultColor());
        inner.invalidateSelf();
        assertEquals(1, invalidations[0]);
        wrapper.setDrawable(new Inner());
        assertNull(inner.getCallback());
        inner.invalidateSelf();
        wrapper.getDrawable().invalidateSelf();
        assertEquals(2, invalidations[0]);
    }

    @Test
    public void standardMenuPopupShowsPerformsAndCloses() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        View anchor = new FrameLayout(activity);
        activity.setContentView(anchor);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<Object> clicked = new ArrayList<>(), opened = new ArrayList<>();
        MenuBuilder menu = new MenuBuilder(activity);
        menu.add("One").setOnMenuItemClickListener(i -> clicked.add("One"));
        menu.add("Two");
        menu.addSubMenu("More").add("Three");
        StandardMenuPopup popup = new StandardMenuPopup(activity, menu, anchor, androidx.appcompat.R.attr.popupMenuStyle, 0, false);
        popup.setCallback(new MenuPresenter.Callback() {
            @Override public void onCloseMenu(MenuBuilder m, boolean all) { }
            @Override public boolean onOpenSubMenu(MenuBuilder m) { return opened.add(m); }
        });
        popup.show();
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        assertEquals(3, list.getAdapter().getCount());
        // The sub-menu opens in its own popup; this one is closed.
        list.performItemClick(null, 2, 2);
        assertEquals(1, opened.size());
        assertFalse(popup.isShowing());
        refused(IllegalStateException.class, popup::show);

        popup = new StandardMenuPopup(activity, menu, anchor, 0, 0, false);
        popup.show();
        popup.getListView().performItemClick(null, 0, 0);
        assertEquals("[One]", clicked.toString());
        assertFalse(popup.isShowing());

        popup = new StandardMenuPopup(activity, menu, anchor, 0, 0, false);
        popup.show();
        assertTrue(popup.onKey(popup.getListView(), KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertFalse(popup.isShowing());
        refused(IllegalStateException.class, new StandardMenuPopup(activity, menu, null, 0, 0, false)::show);
    }

    @Test
    public void appContextHolderKeepsOnlyTheApplicationContext() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).create().get();
        assertSame(app, new AppContextHolder(activity).appContext);
        refused(NullPointerException.class, () -> new AppContextHolder(null));
        refused(NullPointerException.class, () -> new AppContextHolder(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return null; }
        }));
    }

    @Test
    public void crashKitBundlesKitsAndReadsCollectionFlag() throws Exception {
        CrashlyticsKit kit = new CrashlyticsKit();
        assertEquals(3, kit.getDependencies().size());
        assertTrue(kit.getDependencies().containsAll(Arrays.asList(kit.core, kit.reports, kit.settings)));
        assertEquals("2.9.5.27", kit.getVersion());
        assertEquals("com.crashlytics.sdk.android:crashlytics", kit.getIdentifier());
        ActivityTracker.getInstance().track(new AddToCartEvent());
        assertEquals("Event: addToCart", ShadowLog.getLogsForTag("ActivityTracker").get(0).msg);

        assertTrue(new CollectionEnabledCheck().a(app));
        Bundle meta = new Bundle();
        meta.putBoolean("firebase_crashlytics_collection_enabled", false);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        assertFalse(new CollectionEnabledCheck().a(app));
    }

    @Test
    public void componentsInitializeOnceAndRunTheirOperations() throws Exception {
        AppComponents components = new AppComponents(app);
        ServiceStore store = components.getStore();
        assertTrue(components.components.contains(store));
        assertSame(store.getQueries(), store.getQueries());
        ServiceHolder holder = new ServiceHolder(store);
        StoredItem item = new StoredItem("k", "v");
        refused(IllegalStateException.class, new ServiceRunnable(holder, item));
        refused(IllegalStateException.class, () -> new ItemQueryCallable(holder, item).call());

        store.initialize();
        assertEquals(1, components.initializedCount);
        refused(IllegalStateException.class, store::initialize);
        refused(IllegalStateException.class, store::initializeWithHook);

        new ServiceRunnable(holder, item).run();
        assertSame(item, new ItemQueryCallable(holder, new StoredItem("k", null)).call());
        new ItemCallRunnable(holder, item).run();
        assertNull(new ItemQueryCallable(holder, item).call());

        TargetRecord target = new TargetRecord("t");
        new TargetValueRunnable(holder, target, "bound").run();
        new TargetItemRunnable(holder, target, item).run();
        assertEquals("bound", new String(new TargetBytesCallable(holder, target, "t").call(), "UTF-8"));
        assertEquals("v", new String(new TargetBytesCallable(holder, target, "k").call(), "UTF-8"));

        Record record = new Record.Builder().setName("d").build();
        new RecordItemRunnable(holder, record, new StoredItem("a", "x1")).run();
        new RecordItemRunnable(holder, record, new StoredItem("a", "y")).run();
        new RecordSyncRunnable(holder, record, new StoredItem("b", "x2")).run();
        assertEquals(2, query(holder, "a", "d", null));
        assertEquals(1, query(holder, "a", null, "x"));
        new RecordSyncRunnable(holder, record, new StoredItem("a", "z")).run();
        assertEquals(1, query(holder, "a", "d", null));
        store.reset();
        assertEquals(0, query(holder, "b", "d", null));

        List<String> events = new ArrayList<>();
        AppMeasurement.getInstance(app).registerOnMeasurementEventListener(
                (origin, name, params, time) -> events.add(origin + " " + name + " " + params.getString("value") + " " + time));
        new EventLogRunnable(holder, "screen", "app", "main", 42L).run();
        new EventLogRunnable(holder, null, "app", "main", 43L).run();
        assertEquals("[app screen main 42]", events.toString());

        int[] hooks = {0};
        InitializableComponent component = new InitializableComponent(components) {
            @Override protected boolean shouldInitialize() { return true; }
            @Override protected void onInitialize() { hooks[0]++; }
        };
        component.initialize();
        assertFalse(component.isInitialized());
        component.initializeWithHook();
        assertTrue(component.isInitialized());
        assertEquals(1, hooks[0]);
        assertEquals(2, components.initializedCount);
        refused(IllegalStateException.class, component::initializeWithHook);
        refused(NullPointerException.class, () -> new ServiceStore(null));
    }

    private static int query(ServiceHolder holder, String appId, String domain, String token) {
        return ((List<?>) new QueryCallable(holder, appId, domain, token).call()).size();
    }
}
