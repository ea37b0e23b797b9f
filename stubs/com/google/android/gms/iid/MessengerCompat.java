/*
 * Stand-in for Google Play services' parcelable messenger, which can't be had here: a Parcelable
 * around the binder of a messenger, made from that binder.
 */
package com.google.android.gms.iid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.tortelor.mobile.security.MessengerCompatCreator;

public class MessengerCompat implements Parcelable {
    public static final Parcelable.Creator CREATOR = new MessengerCompatCreator();

    private final IBinder binder;

    public MessengerCompat(IBinder binder) {
        this.binder = binder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeStrongBinder(binder);
    }
}
