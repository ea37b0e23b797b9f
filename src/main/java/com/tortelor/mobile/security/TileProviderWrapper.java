package com.tortelor.mobile.security;

/**
 * Adapts the delegate's tile results to the binder side by wrapping each returned object.
 */
final class TileProviderWrapper extends TileProviderStub {
    private MapWrapper.TileProviderDelegate delegate;

    TileProviderWrapper(MapWrapper map, MapWrapper.TileProviderDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final ObjectWrapper getTile(MarkerEvent tile) {
        // Whatever the delegate returns, including null, goes through WrappedObject.wrap.
        return WrappedObject.wrap(this.delegate.getTile(new MarkerEventWrapper(tile)));
    }

    @Override
    public final ObjectWrapper getTileAsync(MarkerEvent tile) {
        return WrappedObject.wrap(this.delegate.getTileAsync(new MarkerEventWrapper(tile)));
    }
}
