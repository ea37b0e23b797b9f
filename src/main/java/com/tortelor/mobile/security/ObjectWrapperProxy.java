package com.tortelor.mobile.security;

import android.os.IBinder;

/**
 * Client side of the object wrapper interface for a binder in another process.
 */
public final class ObjectWrapperProxy extends RemoteProxy implements ObjectWrapper {
  ObjectWrapperProxy(IBinder iBinder) {
    super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
  }
}
