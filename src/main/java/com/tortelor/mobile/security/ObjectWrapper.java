package com.tortelor.mobile.security;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder interface whose descriptor string must match the remote side exactly.
 */
public interface ObjectWrapper extends IInterface {
  public static class Stub extends InterfaceBinder implements ObjectWrapper {
    public Stub() {
      attachInterface(this, "com.google.android.gms.dynamic.IObjectWrapper");
    }

    /**
     * Returns null for a null binder, the local object when the binder lives in this process,
     * otherwise a proxy that forwards calls.
     */
    public static ObjectWrapper asInterface(IBinder iBinder) {
      if (iBinder == null) return null;
      IInterface iInterface =
          iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
      if (iInterface instanceof ObjectWrapper) return (ObjectWrapper) iInterface;
      return new ObjectWrapperProxy(iBinder);
    }
  }
}
