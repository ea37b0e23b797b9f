package com.tortelor.mobile.security;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Picks whichever side has the higher version; a tie keeps the local module.
 */
public final class ComparingSelector
        implements DynamiteModule.d
{
  @Override
  public final LoadResult a(Context context, String moduleName, DynamiteVersionSource versionSource)
  {
    LoadResult result = new LoadResult();

    result.localVersion = versionSource.getLocalVersion(context, moduleName);
    result.remoteVersion = versionSource.getRemoteVersion(context, moduleName, true);
    // Both zero gives no selection; a local 3 against remote 5 selects remote.
    if ((result.localVersion == 0) && (result.remoteVersion == 0)) {
      result.selection = 0;
    }else if (result.localVersion < result.remoteVersion){
      result.selection = 1;
    }else{
      result.selection = -1;
    }

    return result;
  }
}
