package com.tortelor.mobile.security;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Caches the tag event handlers and value evaluators by action name and creates them from their
 * class names.
 */
final class TagRegistry {
    static final Map<String, TagEventHandler> handlers = new HashMap<>();
    static final Map<String, TagValueEvaluator> evaluators = new HashMap<>();

    private TagRegistry() {
    }

    /**
     * Creates the named class when it implements the type; null when it is missing, of another
     * type or can't be created.
     */
    static Object instantiate(String className, Class<?> type) {
        try {
            Class<?> cls = Class.forName(className, true, TagRegistry.class.getClassLoader());
            if (!type.isAssignableFrom(cls)) {
                Log.e("TagRegistry", className + " is not a " + type.getName());
                return null;
            }
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.e("TagRegistry", "Can't create " + className, e);
            return null;
        }
    }
}
