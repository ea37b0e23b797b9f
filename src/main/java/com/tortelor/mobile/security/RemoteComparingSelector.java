package com.tortelor.mobile.security;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Picks the higher version, but a tie goes to the remote module.
 */
public final class RemoteComparingSelector
        implements DynamiteModule.d
{
  @Override
  public final LoadResult a(Context context, String moduleName, DynamiteVersionSource versionSource)
  {
    LoadResult result = new LoadResult();

    result.localVersion = versionSource.getLocalVersion(context, moduleName);
    result.remoteVersion = versionSource.getRemoteVersion(context, moduleName, true);
    if ((result.localVersion == 0) && (result.remoteVersion == 0)) {
      result.selection = 0;
    }else if (result.remoteVersion >= result.localVersion){
      result.selection = 1;
    }else{
      result.selection = -1;
    }

    return result;
  }
}
