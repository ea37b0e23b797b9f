package com.tortelor.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Map options from a parcel and the map fragment's deferred lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class MapLayerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void field(Parcel p, int id, int size) {
        p.writeInt(size << 16 | id);
    }

    /** An object header with its size written by end(). */
    private static int begin(Parcel p, int id) {
        p.writeInt(0xFFFF0000 | id);
        p.writeInt(0);
        return p.dataPosition();
    }

    private static void end(Parcel p, int start) {
        int end = p.dataPosition();
        p.setDataPosition(start - 4);
        p.writeInt(end - start);
        p.setDataPosition(end);
    }

    @Test
    public void optionsCreatorReadsFieldsInAnyOrderAndSkipsUnknownOnes() {
        Parcel p = Parcel.obtain();
        int start = begin(p, 20293);
        field(p, 16, 4);
        p.writeFloat(4f);
        field(p, 99, 8);
        p.writeLong(7);
        int camera = begin(p, 5);
        new CameraPosition(new LatLng(1, 2), 3, 0, 0).writeToParcel(p, 0);
        end(p, camera);
        field(p, 6, 4);
        p.writeInt(1);
        field(p, 4, 4);
        p.writeInt(2);
        end(p, start);
        p.setDataPosition(0);
        GoogleMapOptions options = (GoogleMapOptions) new GoogleMapOptionsCreator().createFromParcel(p);
        assertEquals(p.dataSize(), p.dataPosition());
        assertEquals(2, options.getMapType());
        assertEquals(Boolean.TRUE, options.getCompassEnabled());
        assertNull(options.getZoomControlsEnabled());
        assertEquals(4f, options.getMinZoomPreference(), 0);
        assertEquals(2, options.getCamera().target.longitude, 0);
        assertEquals(3, options.getCamera().zoom, 0);
        assertNull(options.getLatLngBoundsForCameraTarget());
    }

    static class Helper extends DelegateFragment<LifecycleDelegate> {
        DelegateCallback<LifecycleDelegate> callback;

        @Override
        protected void createDelegate(DelegateCallback<LifecycleDelegate> callback) {
            this.callback = callback;
        }
    }

    /** A delegate that records the lifecycle calls it gets. */
    private LifecycleDelegate recorder(List<String> calls) {
        return (LifecycleDelegate) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{LifecycleDelegate.class},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return method.getName().equals("onCreateView") ? new TextView(app) : null;
                });
    }

    @Test
    public void queuedActionsRunOnceTheDelegateExistsUnlessTornDown() {
        List<String> calls = new ArrayList<>();
        Helper helper = new Helper();
        helper.onCreate(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = (FrameLayout) helper.onCreateView(LayoutInflater.from(activity), null, null);
        // meanwhile the frame says Play services is missing and offers to install it
        LinearLayout message = (LinearLayout) frame.getChildAt(0);
        assertEquals(app.getString(R.string.play_services_missing), ((TextView) message.getChildAt(0)).getText().toString());
        message.findViewById(android.R.id.button1).performClick();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.google.android.gms", install.getDataString());
        helper.onStart();
        helper.onResume();
        helper.onPause();
        helper.callback.onDelegateCreated(recorder(calls));
        assertEquals(Arrays.asList("onCreate", "onCreateView", "onStart"), calls);
        assertEquals(TextView.class, frame.getChildAt(0).getClass());
        assertEquals(1, frame.getChildCount());
        helper.onResume();
        assertEquals("onResume", calls.get(3));

        // stop drops start and resume, destroying the view drops its creation, destroy drops all but inflate
        calls.clear();
        helper = new Helper();
        helper.onInflate(null, null, null);
        helper.onCreate(null);
        helper.onCreateView(LayoutInflater.from(app), null, null);
        helper.onStart();
        helper.onResume();
        helper.onStop();
        helper.onDestroyView();
        helper.callback.onDelegateCreated(recorder(calls));
        assertEquals(Arrays.asList("onInflate", "onCreate"), calls);
        calls.clear();
        helper = new Helper();
        helper.onInflate(null, null, null);
        helper.onCreate(null);
        helper.onDestroy();
        helper.callback.onDelegateCreated(recorder(calls));
        assertEquals(Arrays.asList("onInflate"), calls);
    }
}
