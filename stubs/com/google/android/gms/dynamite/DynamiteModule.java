/*
 * Stand-in for Google Play services' dynamic module loader, which can't be had here. Only the
 * selector interface and the two version lookups the app's selectors call. Local modules are the
 * app's own module descriptors; there is no Play-services side on this device.
 */
package com.google.android.gms.dynamite;

import android.content.Context;

import com.tortelor.mobile.security.DynamiteVersionSource;
import com.tortelor.mobile.security.LoadResult;

public final class DynamiteModule {
    private DynamiteModule() {
    }

    /**
     * Chooses between the local and the remote module from the versions a source reports.
     */
    public interface d {
        LoadResult a(Context context, String moduleName, DynamiteVersionSource versionSource);
    }

    /**
     * Version of the module the app holds itself: the MODULE_VERSION of its descriptor class
     * com.google.android.gms.dynamite.descriptors.<module>.ModuleDescriptor, 0 when there is none.
     */
    public static int a(Context context, String moduleName) {
        try {
            Class<?> descriptor = context.getApplicationContext().getClassLoader()
                    .loadClass("com.google.android.gms.dynamite.descriptors." + moduleName + ".ModuleDescriptor");
            return descriptor.getDeclaredField("MODULE_VERSION").getInt(null);
        } catch (ClassNotFoundException e) {
            return 0;
        } catch (ReflectiveOperationException e) {
            return 0;
        }
    }

    /**
     * Version Play services offers for the module: none on this device, so always 0.
     */
    public static int a(Context context, String moduleName, boolean remote) {
        return 0;
    }
}
