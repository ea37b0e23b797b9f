package com.tortelor.mobile.security;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Second loader interface whose load call takes an extra wrapper argument.
 */
public abstract interface DynamiteLoaderV2
  extends IInterface
{
  public abstract ObjectWrapper loadModuleV2(ObjectWrapper wrapper, String name, int local, ObjectWrapper extraWrapper)
    throws RemoteException;
}
