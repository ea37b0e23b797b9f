package com.tortelor.mobile.security;

import java.util.Collection;

/**
 * A kit that bundles other kits.
 */
public interface KitGroup {

  Collection<? extends Kit> getDependencies();
}
