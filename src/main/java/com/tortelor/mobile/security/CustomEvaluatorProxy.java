/*
 * Binder interface for firing an event and evaluating a string value, each by action name with a
 * tag map.
 */
package com.tortelor.mobile.security;

import android.os.IInterface;
import android.os.RemoteException;

import java.util.Map;

public interface CustomEvaluatorProxy extends IInterface {
    void fireEvent(String action, Map tags) throws RemoteException;

    String evaluate(String action, Map tags) throws RemoteException;
}
