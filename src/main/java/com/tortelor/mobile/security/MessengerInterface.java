package com.tortelor.mobile.security;

import android.os.IInterface;
import android.os.Message;
import android.os.RemoteException;

/**
 * One-way message sending across processes.
 */
public abstract interface MessengerInterface
  extends IInterface
{
  public abstract void send(Message message)
    throws RemoteException;
}
