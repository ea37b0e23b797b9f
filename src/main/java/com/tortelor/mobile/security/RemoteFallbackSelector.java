package com.tortelor.mobile.security;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

/**
 * Like the fallback selector, but equal versions select the remote module.
 */
public final class RemoteFallbackSelector
        implements DynamiteModule.d
{
  @Override
  public final LoadResult a(Context context, String moduleName, DynamiteVersionSource versionSource)
  {
    LoadResult result = new LoadResult();

    result.localVersion = versionSource.getLocalVersion(context, moduleName);
    // The remote lookup flag is false only when a local version was found.
    if (result.localVersion != 0){
          result.remoteVersion =  versionSource.getRemoteVersion(context, moduleName, false);
    }else{
          result.remoteVersion = versionSource.getRemoteVersion(context, moduleName, true);
    }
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
