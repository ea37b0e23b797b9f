package com.tortelor.mobile.security;

import android.content.Context;

/**
 * Version lookups used by the module selectors; 0 means not available.
 */
public abstract interface DynamiteVersionSource
{
  abstract int getLocalVersion(Context context, String moduleName);

  abstract int getRemoteVersion(Context context, String moduleName, boolean remote);
}
