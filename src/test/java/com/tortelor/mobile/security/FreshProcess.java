package com.tortelor.mobile.security;

import org.junit.rules.ExternalResource;

import java.lang.reflect.Field;

/**
 * Each test starts as a new process of the app would: Robolectric gives every test a new application
 * and main looper but keeps the classes, so the app's static state is reset here (a refresh still
 * pending from a dropped looper, the main menu's cached statuses).
 */
public final class FreshProcess extends ExternalResource {

    @Override
    protected void before() throws Exception {
        Field pending = BaseActivity.class.getDeclaredField("refreshPending");
        pending.setAccessible(true);
        pending.set(null, false);
        Field cached = MainMenuAdapter.MenuEntry.class.getDeclaredField("cachedStatus");
        cached.setAccessible(true);
        for (MainMenuAdapter.MenuEntry item : MainMenuAdapter.getMenuItems()) {
            cached.set(item, null);
        }
    }
}
