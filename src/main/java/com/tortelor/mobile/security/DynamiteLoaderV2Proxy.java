package com.tortelor.mobile.security;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class DynamiteLoaderV2Proxy extends RemoteProxy
  implements DynamiteLoaderV2
{
  public DynamiteLoaderV2Proxy(IBinder iBinder)
  {
    super(iBinder, "com.google.android.gms.dynamite.IDynamiteLoaderV2");
  }

  /**
   * Uses transaction 2 like the first loader, with the extra wrapper written last.
   */
  @Override
  public final ObjectWrapper loadModuleV2(ObjectWrapper wrapper, String name, int local, ObjectWrapper extraWrapper)
    throws RemoteException
  {
    Parcel data = this.obtainData();
    ParcelWriter.writeStrongInterface(data, wrapper);
    data.writeString(name);
    data.writeInt(local);
    ParcelWriter.writeStrongInterface(data, extraWrapper);
    Parcel reply = this.transactAndReadException(2, data);
    ObjectWrapper objectWrapper = ObjectWrapper.Stub.asInterface(reply.readStrongBinder());
    reply.recycle();
    return objectWrapper;
  }
}
