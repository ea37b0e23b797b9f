package com.tortelor.mobile.security;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Reads module versions through the dynamite module's own lookups.
 */
public final class LocalDynamiteLoader
        implements DynamiteVersionSource
{
  @Override
  public final int getLocalVersion(Context context, String moduleName)
  {
    return DynamiteModule.a(context, moduleName);
  }

  @Override
  public final int getRemoteVersion(Context context, String moduleName, boolean remote)
  {
    return DynamiteModule.a(context, moduleName, remote);
  }
}
