package com.tortelor.mobile.security;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for querying module versions and loading modules.
 */
public abstract interface DynamiteLoader
  extends IInterface
{
  public abstract int getModuleVersion(ObjectWrapper wrapper, String name, boolean remote)
    throws RemoteException;

  public abstract ObjectWrapper loadModule(ObjectWrapper wrapper, String name, int local)
    throws RemoteException;
}
