package com.tortelor.mobile.security;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * Parcel helpers shared by the binder clients and stubs; each read undoes the matching write.
 */
public final class ParcelWriter {
    private static final ClassLoader CLASS_LOADER = ParcelWriter.class.getClassLoader();

    private ParcelWriter() {
    }

    public static void writeStrongInterface(Parcel parcel, IInterface iInterface) {
        parcel.writeStrongBinder(iInterface == null ? null : iInterface.asBinder());
    }

    public static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * Writes a presence marker, then the object when there is one.
     */
    public static void writeParcelable(Parcel parcel, Parcelable parcelable) {
        if (parcelable == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        parcelable.writeToParcel(parcel, 0);
    }

    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    public static HashMap readMap(Parcel parcel) {
        return parcel.readHashMap(CLASS_LOADER);
    }
}
