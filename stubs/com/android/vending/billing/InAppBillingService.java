/*
 * Stand-in for the app store's in-app billing service, which can't be had here. It answers the
 * app's BillingService binder (bound through com.android.vending.billing.InAppBillingService.BIND)
 * unpaid: a buy intent points at the store's purchase screen, and nothing on this device answers
 * it, so no purchase ever completes through it.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.tortelor.mobile.security.BillingService;

public class InAppBillingService extends Service {
    /** The store's answer codes. */
    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_DEVELOPER_ERROR = 5;

    private final BillingService.Stub binder = new BillingService.Stub() {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String product, String type, String payload) {
            Bundle result = new Bundle();
            if (apiVersion < 3) {
                result.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                return result;
            }
            if (packageName == null || product == null || product.isEmpty()
                    || !("subs".equals(type) || "inapp".equals(type))) {
                result.putInt("RESPONSE_CODE", RESULT_DEVELOPER_ERROR);
                return result;
            }
            Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending")
                    .putExtra("packageName", packageName)
                    .putExtra("productId", product)
                    .putExtra("type", type)
                    .putExtra("developerPayload", payload);
            result.putInt("RESPONSE_CODE", RESULT_OK);
            result.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingService.this, product.hashCode(),
                    purchase, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
            return result;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
