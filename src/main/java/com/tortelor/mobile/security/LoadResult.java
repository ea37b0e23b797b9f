package com.tortelor.mobile.security;

/**
 * Both versions read and the chosen source, as filled by a selector.
 */
public final class LoadResult
{
  public int localVersion = 0;
  public int remoteVersion = 0;
  // -1 selects the local module, 1 the remote one, 0 none
  public int selection = 0;
}
