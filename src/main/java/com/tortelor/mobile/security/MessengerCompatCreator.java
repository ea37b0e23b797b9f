package com.tortelor.mobile.security;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.iid.MessengerCompat;

/**
 * Recreates messenger objects from a parcel; a null binder yields null.
 */
public final class MessengerCompatCreator
  implements Parcelable.Creator
{
  public final Object createFromParcel(Parcel in)
  {
    IBinder iBinder = in.readStrongBinder();
    if (iBinder != null) {
      return new MessengerCompat(iBinder);
    }
    return null;
  }

  public final Object[] newArray(int size)
  {
    return new MessengerCompat[size];
  }
}
