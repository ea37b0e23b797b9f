package com.tortelor.mobile.security;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Compares versions like the comparing selector, but only asks for a fresh remote lookup when
 * nothing is local.
 */
public final class FallbackSelector
        implements DynamiteModule.d
{
  @Override
  public final LoadResult a(Context context, String moduleName, DynamiteVersionSource versionSource)
  {
    LoadResult result = new LoadResult();

    result.localVersion = versionSource.getLocalVersion(context, moduleName);
    if (result.localVersion != 0){
      // With a local module present, the remote query is made with the flag false.
      result.remoteVersion = versionSource.getRemoteVersion(context, moduleName, false);
    }else {
      result.remoteVersion = versionSource.getRemoteVersion(context, moduleName, true);
    }
    if ((result.localVersion == 0) && (result.remoteVersion == 0)) {
      result.selection = 0;
    }else if (result.localVersion >= result.remoteVersion) {
      result.selection = -1;
    }else {
      result.selection = 1;
    }

    return result;
  }
}
