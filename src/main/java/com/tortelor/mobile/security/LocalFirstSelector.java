package com.tortelor.mobile.security;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Prefers the local module; the remote version is queried only when no local one exists.
 */
public final class LocalFirstSelector
        implements DynamiteModule.d
{
  @Override
  public final LoadResult a(Context context, String moduleName, DynamiteVersionSource versionSource)
  {
    LoadResult result = new LoadResult();

    result.localVersion = versionSource.getLocalVersion(context, moduleName);
    if (result.localVersion != 0) {
      result.selection = -1;
    }
    else {
      result.remoteVersion = versionSource.getRemoteVersion(context, moduleName, true);
      if (result.remoteVersion != 0) {
        result.selection = 1;
      }
    }

    return result;
  }
}
