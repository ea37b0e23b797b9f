package com.tortelor.mobile.security;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Reads an object written field by field. Every field, and the object itself, starts with a header
 * int: the low 16 bits hold the field id, the high 16 bits its size in bytes, and a size of 0xFFFF
 * means that the size follows as the next int.
 */
final class ParcelReader {

    private ParcelReader() {
    }

    /**
     * Reads the object's header and returns the position where its fields end.
     */
    static int readHeader(Parcel parcel) {
        int size = readSize(parcel, parcel.readInt());
        int start = parcel.dataPosition();
        int end = start + size;
        if (end < start || end > parcel.dataSize()) {
            throw new ParseException("Size read is invalid start=" + start + " end=" + end);
        }
        return end;
    }

    static byte readByte(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return (byte) parcel.readInt();
    }

    static int readInt(Parcel parcel, int header) {
        checkSize(parcel, header, 4);
        return parcel.readInt();
    }

    /**
     * An empty field stands for null.
     */
    static Float readFloat(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        if (size == 0) {
            return null;
        }
        checkSize(size, 4);
        return parcel.readFloat();
    }

    /**
     * Reads the object with its creator and goes on after the field, whatever the creator read;
     * an empty field stands for null.
     */
    static <T> T readParcelable(Parcel parcel, int header, Parcelable.Creator<T> creator) {
        int size = readSize(parcel, header);
        int start = parcel.dataPosition();
        if (size == 0) {
            return null;
        }
        T value = creator.createFromParcel(parcel);
        parcel.setDataPosition(start + size);
        return value;
    }

    static void skipUnknownField(Parcel parcel, int header) {
        int size = readSize(parcel, header);
        parcel.setDataPosition(parcel.dataPosition() + size);
    }

    static void finish(Parcel parcel, int end) {
        if (parcel.dataPosition() != end) {
            throw new ParseException("Overread allowed size end=" + end);
        }
    }

    private static int readSize(Parcel parcel, int header) {
        int size = header >>> 16;
        return (size == 0xFFFF) ? parcel.readInt() : size;
    }

    private static void checkSize(Parcel parcel, int header, int expected) {
        checkSize(readSize(parcel, header), expected);
    }

    private static void checkSize(int size, int expected) {
        if (size != expected) {
            throw new ParseException("Expected size " + expected + " got " + size);
        }
    }

    /**
     * The parcel does not hold a well-formed object.
     */
    static final class ParseException extends RuntimeException {
        ParseException(String message) {
            super(message);
        }
    }
}
