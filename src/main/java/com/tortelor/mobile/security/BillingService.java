package com.tortelor.mobile.security;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app's copy of the store's in-app billing interface; its descriptor and codes must match the
 * store's service.
 */
public interface BillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /**
     * Asks the store for the intent of its purchase screen; the bundle holds RESPONSE_CODE and,
     * when that is 0, BUY_INTENT.
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String product, String type, String payload)
            throws RemoteException;

    /**
     * Server side: code 3 is getBuyIntent (1 and 2 are the store's support and product queries,
     * which the app doesn't use).
     */
    abstract class Stub extends InterfaceBinder implements BillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * otherwise a proxy that forwards calls.
         */
        public static BillingService asInterface(IBinder iBinder) {
            if (iBinder == null) return null;
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface instanceof BillingService) return (BillingService) iInterface;
            return new BillingServiceProxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (handleTransaction(code, data, reply, flags)) {
                return true;
            }
            switch (code) {
                case 3:
                    // Reads the arguments in the order the proxy writes them.
                    Bundle result = getBuyIntent(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    ParcelWriter.writeParcelable(reply, result);
                    return true;
                default:
                    return false;
            }
        }
    }
}
