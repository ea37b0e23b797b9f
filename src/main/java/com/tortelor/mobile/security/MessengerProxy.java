package com.tortelor.mobile.security;

import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;

public final class MessengerProxy extends RemoteProxy
  implements MessengerInterface
{
  public MessengerProxy(IBinder iBinder)
  {
    super(iBinder, "com.google.android.gms.iid.IMessengerCompat");
  }

  @Override
  public final void send(Message message)
    throws RemoteException
  {
    // Sent one-way, so it returns before the remote side handles the message.
    Parcel parcel = obtainData();
    ParcelWriter.writeParcelable(parcel, message);
    transactOneway(1, parcel);
  }
}
