package com.tortelor.mobile.security;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderProxy extends RemoteProxy
  implements DynamiteLoader
{
  public DynamiteLoaderProxy(IBinder iBinder)
  {
    super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoader");
  }

  /**
   * Transaction 3; arguments are written in the order the remote side reads them.
   */
  @Override
  public final int getModuleVersion(ObjectWrapper wrapper, String name, boolean remote)
    throws RemoteException
  {
    Parcel data = this.obtainData();
    ParcelWriter.writeStrongInterface(data, wrapper);
    data.writeString(name);
    ParcelWriter.writeBoolean(data, remote);
    // Throws if the reply carries a remote exception; the reply is recycled only on success.
    Parcel reply = this.transactAndReadException(3, data);
    int version = reply.readInt();
    reply.recycle();
    return version;
  }

  /**
   * Transaction 2; returns null if the reply binder is null.
   */
  @Override
  public final ObjectWrapper loadModule(ObjectWrapper wrapper, String name, int local) throws RemoteException {
    Parcel data = this.obtainData();
    ParcelWriter.writeStrongInterface(data, wrapper);
    data.writeString(name);
    data.writeInt(local);
    Parcel reply = this.transactAndReadException(2, data);
    ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return objectWrapper;
  }
}
