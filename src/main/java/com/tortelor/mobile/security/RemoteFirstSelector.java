package com.tortelor.mobile.security;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Prefers the remote module; the local version is read only when no remote one is found.
 */
public final class RemoteFirstSelector
        implements DynamiteModule.d
{
  @Override
  public final LoadResult a(Context context, String moduleName, DynamiteVersionSource versionSource)
  {
    LoadResult result = new LoadResult();

    result.remoteVersion = versionSource.getRemoteVersion(context, moduleName, true);
    // A version of 0 means that module is unavailable.
    if (result.remoteVersion != 0) {
      result.selection = 1;
    }
    else {
      result.localVersion = versionSource.getLocalVersion(context, moduleName);
      if (result.localVersion != 0) {
        result.selection = -1;
      }
    }

    return result;
  }
  }
