/*
 * Rebuilds a GoogleMapOptions from a parcel laid out as a run of tagged fields. It first reads the
 * end position of the object's data, then loops: it reads one field header at a time and
 * dispatches on its field id into a local variable. Finally it passes all sixteen values to the
 * GoogleMapOptions constructor. Because fields are matched by id, they may arrive in any order,
 * and ids without a case are skipped.
 */
package com.tortelor.mobile.security;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class GoogleMapOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The loop below reads fields only while the parcel position is before end.
        int end = ParcelReader.readHeader(parcel);
        CameraPosition cameraPosition = null;
        Float maxZoom = null;
        Float minZoom = null;
        LatLngBounds latLngBounds = null;
        // Each byte option starts at -1 and keeps it when the parcel has no such field, so an
        // absent option is passed on as -1.
        byte scrollGesturesEnabled = -1;
        byte zoomControlsEnabled = -1;
        byte compassEnabled = -1;
        byte zoomGesturesEnabled = -1;
        byte scrollGesturesEnabled2 = -1;
        byte tiltGesturesEnabled = -1;
        byte rotateGesturesEnabled = -1;
        byte liteMode = -1;
        byte mapToolbarEnabled = -1;
        byte myLocationButtonEnabled = -1;
        byte indoorLevelPickerEnabled = -1;
        // mapType defaults to 0, while the object fields and the two Float zoom limits stay null
        // when absent.
        int mapType = 0;
        while (parcel.dataPosition() < end) {
            // Example: a header of 0x0004000A masks to 0x000A = 10 and selects
            // rotateGesturesEnabled below; the same header is then handed to the read call.
            int header = parcel.readInt();
            // The low 16 bits of the header hold the field id
            switch (0xFFFF & header) {
                case 2:
                    scrollGesturesEnabled = ParcelReader.readByte(parcel, header);
                    break;
                case 3:
                    zoomControlsEnabled = ParcelReader.readByte(parcel, header);
                    break;
                case 4:
                    mapType = ParcelReader.readInt(parcel, header);
                    break;
                case 5:
                    cameraPosition = ParcelReader.readParcelable(parcel, header, CameraPosition.CREATOR);
                    break;
                case 6:
                    compassEnabled = ParcelReader.readByte(parcel, header);
                    break;
                case 7:
                    zoomGesturesEnabled = ParcelReader.readByte(parcel, header);
                    break;
                case 8:
                    scrollGesturesEnabled2 = ParcelReader.readByte(parcel, header);
                    break;
                case 9:
                    tiltGesturesEnabled = ParcelReader.readByte(parcel, header);
                    break;
                case 10:
                    rotateGesturesEnabled = ParcelReader.readByte(parcel, header);
                    break;
                case 11:
                    liteMode = ParcelReader.readByte(parcel, header);
                    break;
                case 12:
                    mapToolbarEnabled = ParcelReader.readByte(parcel, header);
                    break;
                case 14:
                    myLocationButtonEnabled = ParcelReader.readByte(parcel, header);
                    break;
                case 15:
                    indoorLevelPickerEnabled = ParcelReader.readByte(parcel, header);
                    break;
                case 16:
                    // minZoom and maxZoom are boxed Floats, so an absent zoom limit reaches the
                    // constructor as null rather than 0.
                    minZoom = ParcelReader.readFloat(parcel, header);
                    break;
                case 17:
                    maxZoom = ParcelReader.readFloat(parcel, header);
                    break;
                case 18:
                    latLngBounds = ParcelReader.readParcelable(parcel, header, LatLngBounds.CREATOR);
                    break;
                default:
                    // Ids with no case here, such as 1 or 13, are skipped, and decoding continues
                    // with the next field.
                    ParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        ParcelReader.finish(parcel, end);
        // Arguments follow ascending field id, from 2 for scrollGesturesEnabled to 18 for
        // latLngBounds, and this order must match the constructor's parameters.
        return new GoogleMapOptions(scrollGesturesEnabled, zoomControlsEnabled, mapType, cameraPosition, compassEnabled, zoomGesturesEnabled, scrollGesturesEnabled2, tiltGesturesEnabled, rotateGesturesEnabled, liteMode, mapToolbarEnabled, myLocationButtonEnabled, indoorLevelPickerEnabled, minZoom, maxZoom, latLngBounds);
    }

    @Override
    public final Object[] newArray(int size) {
        // The array is typed GoogleMapOptions[], so its elements can only be that class even
        // though the signature says Object[].
        return new GoogleMapOptions[size];
    }
}
