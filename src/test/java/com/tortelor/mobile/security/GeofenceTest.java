package com.tortelor.mobile.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.tortelor.mobile.security.activities.MainActivity;
import com.tortelor.mobile.security.services.LocationService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;

/** Geofence list, editor with the map stand-in, and statuses. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
    @Rule public FreshProcess fresh = new FreshProcess();
    private final Context app = RuntimeEnvironment.getApplication();
    private final SettingsStore settings = SettingsStore.getInstance(app);
    private MainActivity activity;
    /** The main menu's geofence status icon, as openListFromMenu found it. */
    private int menuIcon;

    @Before
    public void setUp() throws Exception {
        settings.putLong("privacy_policy_accepted", 1);
        settings.putBoolean("_permissions", true);
        settings.putString("device_id", "d1");
        // premium, by the test's own call
        settings.putLong("__ae", System.currentTimeMillis() + 86400000L);
    }

    private void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    private void idle() {
        idle(Duration.ofMillis(500));
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private Fragment current() {
        return activity.currentFragment;
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private void click(View v) {
        v.performClick();
        idle();
    }

    private void text(int id, String s) {
        ((TextView) view(id)).setText(s);
    }

    private int icon(View v, int id) {
        return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private static GeofenceStore geofence(String name, int radius) {
        GeofenceStore g = GeofenceStore.create();
        g.setName(name);
        g.setLocation(52.0, 13.0);
        g.setRadius(radius);
        for (int i = 1; i <= 7; i++) g.addDay(i);
        return g;
    }

    /** Clicks the main menu's geofence row (premium check), then passes the login. */
    private void openListFromMenu() throws Exception {
        String label = GeofenceListFragment.buildStatus(activity).getLabel();
        RecyclerView grid = view(R.id.main_menu_grid);
        grid.scrollToPosition(4);
        for (int i = 0; i < 200; i++) {
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(4);
            if (h != null && label.equals(((TextView) h.itemView.findViewById(R.id.main_menu_info)).getText().toString())) {
                menuIcon = icon(h.itemView, R.id.main_menu_status);
                click(h.itemView);
                activity.showPendingFragment();
                idle();
                assertTrue(current() instanceof GeofenceListFragment);
                return;
            }
            Thread.sleep(10);
            idle(Duration.ofMillis(10));
        }
        throw new AssertionError("no geofence status " + label);
    }

    private View row(int position) {
        return ((RecyclerView) view(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    private SupportMapFragment.StandInMap map() {
        idle();
        return ((SupportMapFragment) current().getChildFragmentManager().findFragmentById(R.id.geofence_map_layout)).getStandInMap();
    }

    @Test
    public void listAsksForLocationThenOpensNewAndSavedGeofences() throws Exception {
        geofence("Home", 150).save(app);
        launch();
        openListFromMenu();
        View row = row(0);
        assertEquals("Home", ((TextView) row.findViewById(R.id.menu_row_title)).getText().toString());
        assertEquals("52.00000, 13.00000, 150 m", ((TextView) row.findViewById(R.id.menu_row_info)).getText().toString());
        assertEquals(R.drawable.ic_status_good, icon(row, R.id.menu_row_status));

        click(view(R.id.main_floating_button));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2003, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        assertTrue(current() instanceof GeofenceListFragment);
        grant();
        activity.onRequestPermissionsResult(2003, request.requestedPermissions, new int[]{0});
        idle();
        assertTrue(current() instanceof GeofenceDetailsFragment);
        assertEquals("", ((TextView) view(R.id.geofence_input_name)).getText().toString());

        activity.navigateBack();
        idle();
        click(row(0));
        assertEquals("Home", ((TextView) view(R.id.geofence_input_name)).getText().toString());
    }

    @Test
    public void editorSetsCentreFromMapAndPickerSavesAndDeletes() {
        grant();
        launch();
        activity.switchFragment(new GeofenceDetailsFragment());
        SupportMapFragment.StandInMap map = map();
        assertTrue(map.getMarkers().isEmpty());
        View save = view(R.id.main_floating_button);
        // refused: empty name, then empty radius; focus returns to the field
        text(R.id.geofence_input_radius, "");
        click(save);
        assertTrue(view(R.id.geofence_input_name).hasFocus());
        text(R.id.geofence_input_name, "Office");
        text(R.id.geofence_input_radius, "");
        click(save);
        assertTrue(view(R.id.geofence_input_radius).hasFocus());
        assertTrue(GeofenceStore.getGeofences().isEmpty());

        // no centre yet: saving opens the place picker, whose result sets the centre
        text(R.id.geofence_input_radius, "150");
        idle();
        click(save);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3003, pick.requestCode & 0xffff);
        assertEquals("com.google.android.gms.location.places.ui.PICK_PLACE", pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("selected_place", new LatLng(52.5, 13.4)));
        assertEquals(52.5, map.getMarkers().get(0).getPosition().latitude, 0);
        assertEquals(52.5, map.getCameraPosition().target.latitude, 0);

        // a map click moves it: still one marker and one circle of the radius
        map.click(new LatLng(52.51, 13.41));
        text(R.id.geofence_input_radius, "200");
        assertEquals(1, map.getMarkers().size());
        assertEquals(1, map.getCircles().size());
        assertEquals(13.41, map.getCircles().get(0).getCenter().longitude, 0);
        assertEquals(200, map.getCircles().get(0).getRadius(), 0);
        assertEquals("Latitude: 52.51000", ((TextView) map.getInfoWindow().findViewById(R.id.geofence_map_info_latitude)).getText().toString());

        click(view(R.id.geofence_time_start));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("09:30", ((TextView) view(R.id.geofence_time_start)).getText().toString());
        idle();
        click(save);
        assertNull(current());
        GeofenceStore saved = GeofenceStore.getGeofences().values().iterator().next();
        assertEquals("Office", saved.getName());
        assertEquals(200, saved.getRadius());
        assertEquals(52.51, saved.getLatitude(), 0);
        assertEquals(570, saved.getStartMinutes());
        assertEquals(7, saved.getDays().size());

        // edit: unchecking a day keeps the others; delete asks, then removes it
        activity.switchFragment(GeofenceDetailsFragment.newInstance(saved.getId()));
        idle();
        click(((android.view.ViewGroup) view(R.id.geofence_days)).getChildAt(0));
        idle();
        click(save);
        assertEquals(6, GeofenceStore.getGeofences().get(saved.getId()).getDays().size());
        activity.switchFragment(GeofenceDetailsFragment.newInstance(saved.getId()));
        idle();
        click(view(R.id.geofence_btn_delete));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(1, GeofenceStore.getGeofences().size());
        click(view(R.id.geofence_btn_delete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(GeofenceStore.getGeofences().isEmpty());
    }

    @Test
    public void outsideDuringActiveHoursTurnsRowAndMenuStatusToProblem() throws Exception {
        grant();
        geofence("Home", 1000).save(app);
        // the service stores the location that the location shadow delivers: 11 km north
        LocationService.requestUpdates(app);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(52.1);
        location.setLongitude(13.0);
        shadowOf(lm).simulateLocation(location);
        idle();
        assertEquals("52.1", settings.getString("last_location_latitude"));

        launch();
        openListFromMenu();
        assertEquals(R.drawable.ic_status_problem, menuIcon);
        assertEquals(R.drawable.ic_status_problem, icon(row(0), R.id.menu_row_status));
    }

    @Test
    public void statusIsProblemOnlyOutsideDuringActiveDaysAndHours() {
        GeofenceStore g = geofence("Home", 1000);
        assertEquals(1, g.getStatus()); // no location known
        settings.putString("last_location_latitude", "52.005");
        settings.putString("last_location_longitude", "13.0");
        assertEquals(1, g.getStatus()); // inside (556 m)
        settings.putString("last_location_latitude", "52.1");
        assertEquals(3, g.getStatus()); // outside (11 km)

        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        g.setStartMinutes((minute + 60) % 1440);
        g.setEndMinutes((minute + 120) % 1440);
        assertEquals(1, g.getStatus()); // off hours
        g.setStartMinutes((minute + 1380) % 1440);
        g.setEndMinutes((minute + 60) % 1440);
        assertEquals(3, g.getStatus()); // active hours, across midnight or not
        g.removeDay(now.get(Calendar.DAY_OF_WEEK));
        assertEquals(1, g.getStatus()); // not an active day
    }
}
