package com.tortelor.mobile.security;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of the tile provider binder: code 1 asks for a tile, code 2 for a tile made
 * asynchronously; each answers with the wrapped result.
 */
public abstract class TileProviderStub extends InterfaceBinder {
    public static final String DESCRIPTOR = "com.google.android.gms.maps.model.internal.ITileProviderDelegate";

    public TileProviderStub() {
        attachInterface(this, DESCRIPTOR);
    }

    public abstract ObjectWrapper getTile(MarkerDelegate tile);

    public abstract ObjectWrapper getTileAsync(MarkerDelegate tile);

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (handleTransaction(code, data, reply, flags)) {
            return true;
        }
        if (code != 1 && code != 2) {
            return false;
        }
        IBinder binder = data.readStrongBinder();
        MarkerDelegate tile = binder == null ? null : (MarkerDelegate) binder.queryLocalInterface(MarkerDelegate.DESCRIPTOR);
        ObjectWrapper result = (code == 1) ? getTile(tile) : getTileAsync(tile);
        reply.writeNoException();
        ParcelWriter.writeStrongInterface(reply, result);
        return true;
    }
}
