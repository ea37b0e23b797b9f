/*
 * Stand-in for SupportMapFragment of Google's map library (com.google.android.gms:play-services-maps). That
 * library is on Maven Central, but its map is drawn by Google Play services, which can't run here, so the map
 * classes the app uses are small stand-ins. Only the members the app calls.
 *
 * As the real fragment does, it forwards its lifecycle through the app's DelegateFragment to a LifecycleDelegate
 * (SupportMapFragment.a) and hands getMapAsync callers a MapController (through the app's MapReadyCallbackAdapter).
 * The map behind it, StandInMap, draws nothing: it keeps the camera, markers and circles it is given, shows info
 * windows through the app's adapter, and can be clicked at a LatLng (click), which reaches the app's click listener
 * through its binder stub.
 */
package com.google.android.gms.maps;

import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.tortelor.mobile.security.CircleSpec;
import com.tortelor.mobile.security.DelegateCallback;
import com.tortelor.mobile.security.DelegateFragment;
import com.tortelor.mobile.security.InterfaceBinder;
import com.tortelor.mobile.security.LifecycleDelegate;
import com.tortelor.mobile.security.MapClickListenerStub;
import com.tortelor.mobile.security.MapDelegate;
import com.tortelor.mobile.security.MapReadyCallback;
import com.tortelor.mobile.security.MapReadyCallbackAdapter;
import com.tortelor.mobile.security.MarkerDelegate;
import com.tortelor.mobile.security.MarkerEventListenerStub;
import com.tortelor.mobile.security.MarkerSpec;
import com.tortelor.mobile.security.ObjectWrapper;
import com.tortelor.mobile.security.OnMapReadyStub;
import com.tortelor.mobile.security.ParcelWriter;
import com.tortelor.mobile.security.WrappedObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class SupportMapFragment extends Fragment {
    private final LifecycleHelper helper = new LifecycleHelper(this);

    public void getMapAsync(MapReadyCallback callback) {
        helper.getMapAsync(callback);
    }

    /** The map behind this fragment, null until the fragment has made it. */
    public StandInMap getStandInMap() {
        return helper.getDelegate() == null ? null : helper.getDelegate().map;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return helper.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        helper.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        helper.onResume();
    }

    @Override
    public void onPause() {
        helper.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        helper.onStop();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        helper.onDestroyView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        helper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        helper.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        helper.onSaveInstanceState(outState);
    }

    /** The map's lifecycle delegate: makes the map's view and hands out the map. */
    public static final class a implements LifecycleDelegate {
        private final StandInMap map;

        a(StandInMap map) {
            this.map = map;
        }

        public void getMapAsync(MapReadyCallback callback) {
            map.getMapAsync(new MapReadyCallbackAdapter(this, callback));
        }

        @Override
        public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
            return new FrameLayout(layoutInflater.getContext());
        }

        // The stand-in map draws nothing and keeps its state in memory, so the other lifecycle calls have nothing to do.

        @Override
        public void onCreate(Bundle bundle) {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onDestroyView() {
        }

        @Override
        public void onInflate(android.app.Activity activity, Bundle attributes, Bundle savedInstanceState) {
        }

        @Override
        public void onLowMemory() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onStop() {
        }
    }

    /** Makes the delegate once the fragment is attached; getMapAsync calls made before wait for it. */
    static final class LifecycleHelper extends DelegateFragment<a> {
        private final Fragment fragment;
        private final List<MapReadyCallback> pendingCallbacks = new ArrayList<>();

        LifecycleHelper(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        protected void createDelegate(DelegateCallback<a> callback) {
            if (fragment.getActivity() == null || getDelegate() != null) {
                return;
            }
            callback.onDelegateCreated(new a(new StandInMap()));
            for (MapReadyCallback pending : pendingCallbacks) {
                getDelegate().getMapAsync(pending);
            }
            pendingCallbacks.clear();
        }

        void getMapAsync(MapReadyCallback callback) {
            if (getDelegate() != null) {
                getDelegate().getMapAsync(callback);
            } else {
                pendingCallbacks.add(callback);
            }
        }
    }

    /** The map: keeps what it is given, and calls the app's listeners through their binders. */
    public static final class StandInMap extends InterfaceBinder implements MapDelegate {
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final List<MarkerDelegate> markers = new ArrayList<>();
        private final List<CircleSpec> circles = new ArrayList<>();
        private CameraPosition camera;
        private MapClickListenerStub clickListener;
        private InfoWindowSource infoWindowSource;
        private View infoWindow;

        StandInMap() {
            attachInterface(this, DESCRIPTOR);
        }

        /** Hands the map to the callback on the main thread, as the renderer does once the map is ready. */
        void getMapAsync(OnMapReadyStub callback) {
            handler.post(() -> call(callback, 1, data -> data.writeStrongBinder(this)));
        }

        /** A tap on the map at latLng. */
        public void click(LatLng latLng) {
            if (clickListener != null) {
                call(clickListener, 1, data -> ParcelWriter.writeParcelable(data, latLng));
            }
        }

        public CameraPosition getCameraPosition() {
            return camera;
        }

        public List<MarkerDelegate> getMarkers() {
            return markers;
        }

        public List<CircleSpec> getCircles() {
            return circles;
        }

        /** The info window last shown, null before one is. */
        public View getInfoWindow() {
            return infoWindow;
        }

        @Override
        public void setOnMapClickListener(MapClickListenerStub listener) {
            clickListener = listener;
        }

        @Override
        public void setOnMarkerClickListener(MarkerEventListenerStub listener) {
            // No tap here lands on a marker, so the listener is never called.
        }

        @Override
        public void setInfoWindowAdapter(InfoWindowSource adapter) {
            infoWindowSource = adapter;
        }

        @Override
        public void setMyLocationEnabled(boolean enabled) {
            // There is no device location to show.
        }

        @Override
        public void moveCamera(ObjectWrapper update) {
            camera = WrappedObject.unwrap(update);
        }

        @Override
        public MarkerDelegate addMarker(MarkerSpec spec) {
            Marker marker = new Marker(spec);
            markers.add(marker);
            return marker;
        }

        @Override
        public Circle addCircle(CircleSpec spec) {
            circles.add(spec);
            return () -> circles.remove(spec);
        }

        /** One call through the binder, as from the renderer's process: the interface token, then the arguments. */
        private static void call(Binder binder, int code, Consumer<Parcel> arguments) {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(binder.getInterfaceDescriptor());
                arguments.accept(data);
                binder.transact(code, data, reply, 0);
                reply.readException();
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            } finally {
                data.recycle();
                reply.recycle();
            }
        }

        private final class Marker extends InterfaceBinder implements MarkerDelegate {
            private final MarkerSpec spec;

            Marker(MarkerSpec spec) {
                this.spec = spec;
                attachInterface(this, MarkerDelegate.DESCRIPTOR);
            }

            @Override
            public LatLng getPosition() {
                return spec.getPosition();
            }

            @Override
            public void remove() {
                markers.remove(this);
            }

            /** The adapter's whole window, else its contents in the default window. */
            @Override
            public void showInfoWindow() {
                if (infoWindowSource != null) {
                    View window = infoWindowSource.getInfoWindow(this);
                    infoWindow = window != null ? window : infoWindowSource.getInfoContents(this);
                }
            }
        }
    }
}
