/*
 * Binder-side tile provider that wraps each incoming MarkerDelegate in a new MapMarker. It passes
 * that to the MapController.TileProviderDelegate's getTile or getTileAsync and returns the answer
 * wrapped through WrappedObject.wrap.
 */
package com.tortelor.mobile.security;

final class TileProviderWrapper extends TileProviderStub {
    private MapController.TileProviderDelegate delegate;

    TileProviderWrapper(MapController map, MapController.TileProviderDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final ObjectWrapper getTile(MarkerDelegate tile) {
        return WrappedObject.wrap(this.delegate.getTile(new MapMarker(tile)));
    }

    @Override
    public final ObjectWrapper getTileAsync(MarkerDelegate tile) {
        return WrappedObject.wrap(this.delegate.getTileAsync(new MapMarker(tile)));
    }
}
