package com.tortelor.mobile.security;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;

import com.tortelor.mobile.security.services.LocationService;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.textfield.TextInputEditText;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

/**
 * 【位置】/【地理围栏】 活动碎片
 */
public final class GeofenceDetailsFragment extends MenuFragment implements MapController.ClickListener, MapReadyCallback {

    private GeofenceStore geofence;

    private TextInputEditText nameInput;
    private TextInputEditText radiusInput;
    private Button startTimeButton;
    private Button endTimeButton;
    private LinearLayout daysLayout;

    private MapController map;
    private MapCircle geofenceCircle;
    private MapMarker marker;

    public GeofenceDetailsFragment() {
        this.fabEnabled = false;
        this.titleRes = R.string.menu_geofence;
        this.startTitleRes = this.titleRes;
    }

    /**
     * 使用给定的地理围栏 ID 创建活动碎片。
     *
     * @param id 地理围栏 ID
     */
    public static GeofenceDetailsFragment newInstance(String id) {
        GeofenceDetailsFragment fragment = new GeofenceDetailsFragment();

        Bundle bundle = new Bundle(1);
        bundle.putString("id", id);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.getArguments() != null) {
            String id = this.getArguments().getString("id");
            // An unknown or missing id leaves geofence null, which the next check replaces with a
            // new geofence.
            this.geofence = GeofenceStore.getGeofences().get(id);
        }
        if (this.geofence == null) {
            this.geofence = GeofenceStore.create();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = FontHelper.inflateWithFonts(inflater, R.layout.fragment_geofence_details, container, false);

        this.nameInput = this.rootView.findViewById(R.id.geofence_input_name);

        this.radiusInput = this.rootView.findViewById(R.id.geofence_input_radius);
        this.radiusInput.addTextChangedListener(new TextWatcher() {
            private int radius;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Text that is empty or not a number gives a radius of 0. saveFormInput later
                    // rejects it on its own.
                    this.radius = Integer.parseInt(s.toString());
                } catch (Exception e) {
                    this.radius = 0;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changing the radius only redraws the overlays. refresh() also sets this text,
                // and this check keeps that from redrawing when the value is already the same.
                if (this.radius != GeofenceDetailsFragment.this.geofence.getRadius()) {
                    GeofenceDetailsFragment.this.geofence.setRadius(this.radius);
                    GeofenceDetailsFragment.this.updateMapOverlays();
                }
            }
        });

        this.daysLayout = this.rootView.findViewById(R.id.geofence_days);

        this.startTimeButton = this.rootView.findViewById(R.id.geofence_time_start);
        this.endTimeButton = this.rootView.findViewById(R.id.geofence_time_end);

        return this.rootView;
    }

    @Override
    public void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);

        ((SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.geofence_map_layout)).getMapAsync(this);
        LocationService.requestUpdates(this.host);

        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int firstDay = calendar.getFirstDayOfWeek();
        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
        String[] calendarDays = dfs.getWeekdays();
        // Calendar numbers days from 1 to 7, with 1 being Sunday. The two loops start the row at
        // the locale's first day. For example, with firstDay 2 the order is 2 to 7, then 1.
        for (int i = firstDay; i <= 7; i++) {
            this.addDayToggle(this.daysLayout, calendarDays[i], i);
        }
        for (int i = 1; i < firstDay; i++) {
            this.addDayToggle(this.daysLayout, calendarDays[i], i);
        }

        this.host.setFabImage(R.drawable.ic_save);
    }

    @Override
    public void refresh() {
        super.refresh();
        if (this.geofence == null) {
            this.host.onBackPressed();
            return;
        }
        if (this.geofence.getName() != null) {
            this.nameInput.setText(this.geofence.getName());
        }
        // Locale.US keeps ASCII digits, so the field can be read back with Integer.parseInt.
        this.radiusInput.setText(String.format(Locale.US, "%d", this.geofence.getRadius()));
        String timeFormat = this.getString(R.string.time_hh_mm);
        this.startTimeButton.setText(String.format(
                timeFormat, this.geofence.getStartMinutes() / 60, this.geofence.getStartMinutes() % 60));
        this.endTimeButton.setText(String.format(
                timeFormat, this.geofence.getEndMinutes() / 60, this.geofence.getEndMinutes() % 60));
        // Everything below needs the map. onMapReady calls refresh() again once the map is ready.
        if (this.map == null) {
            return;
        }

        // A new geofence starts at the last saved location. If nothing was saved or it cannot be
        // parsed, no location is set.
        if (!this.geofence.hasLocation()) {
            try {
                Double latitude = Double.parseDouble(this.settings.getString("last_location_latitude"));
                Double longitude = Double.parseDouble(this.settings.getString("last_location_longitude"));
                this.geofence.setLocation(latitude, longitude);
            } catch (Exception e) {
                // ignored
            }
        }
        this.updateMapOverlays();
    }

    private void addDayToggle(LinearLayout root, String day, Integer dayIndex) {
        // Only the first letter of each weekday name is shown on the toggle.
        day = day.substring(0, 1);
        ToggleButton toggleButton = (ToggleButton) FontHelper.inflateWithFonts(R.layout.inflater_day, root, false);
        toggleButton.setText(day);
        toggleButton.setTextOn(day);
        toggleButton.setTextOff(day);
        toggleButton.setOnCheckedChangeListener(
                (button, isChecked) -> this.onDayToggled(dayIndex, button, isChecked)
        );
        // This runs after the listener is attached, so toggle() also writes the day back into the
        // geofence. That write is harmless because the day is already there.
        if (this.geofence.hasDay(dayIndex)) {
            toggleButton.toggle();
        }
        root.addView(toggleButton);
    }

    private void onDayToggled(Integer dayIndex, CompoundButton button, boolean isChecked) {
        if (isChecked) {
            this.geofence.addDay(dayIndex);
        } else {
            this.geofence.removeDay(dayIndex);
        }
    }

    @Override
    public void clickHandle(View view) {
        super.clickHandle(view);
        switch (view.getId()) {
            case R.id.geofence_time_start:
                new TimePickerDialog(
                        this.host,
                        (picker, hour, minute) -> this.onStartTimeSet(picker, hour, minute),
                        this.geofence.getStartMinutes() / 60,
                        this.geofence.getStartMinutes() % 60,
                        true
                ).show();
                break;
            case R.id.geofence_time_end:
                new TimePickerDialog(
                        this.host,
                        (picker, hour, minute) -> this.onEndTimeSet(picker, hour, minute),
                        this.geofence.getEndMinutes() / 60,
                        this.geofence.getEndMinutes() % 60,
                        true
                ).show();
                break;
            case R.id.geofence_btn_search:
                try {
                    Intent placePickerIntent = new PlaceChooser.IntentBuilder().build(this.host);
                    this.startActivityForResult(placePickerIntent, 3003);
                } catch (Exception e) {
                    // ignored
                }
                break;
            case R.id.geofence_btn_delete:
                new AlertDialog.Builder(this.host)
                        .setTitle(R.string.geofence_delete)
                        .setPositiveButton(android.R.string.yes, (dialog, which) -> this.onDeleteConfirmed(dialog, which))
                        .setNegativeButton(android.R.string.no, (dialog, which) -> onDeleteCancelled(dialog, which))
                        .show();
                break;
            case R.id.main_floating_button:
                if (this.saveFormInput()) {
                    this.geofence.save(this.host);
                    this.host.navigateBack();
                }
                break;
        }
    }

    private void onStartTimeSet(TimePicker view, int hour, int minute) {
        // For example, 9:30 is stored as 9 * 60 + 30 = 570.
        this.geofence.setStartMinutes(hour * 60 + minute);
        this.refresh();
    }

    private void onEndTimeSet(TimePicker view, int hour, int minute) {
        this.geofence.setEndMinutes(hour * 60 + minute);
        this.refresh();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        BaseActivity.dismissDialog(dialog);
        this.geofence.delete(this.host);
        this.host.navigateBack();
    }

    private static void onDeleteCancelled(DialogInterface dialog, int which) {
        BaseActivity.dismissDialog(dialog);
    }

    private Boolean saveFormInput() {
        if (this.nameInput.getText() == null || this.nameInput.getText().toString().isEmpty()) {
            this.nameInput.requestFocus();
            return false;
        }
        this.geofence.setName(this.nameInput.getText().toString());

        if (this.radiusInput.getText() == null || this.radiusInput.getText().toString().isEmpty()) {
            this.radiusInput.requestFocus();
            return false;
        }

        try {
            // This can still fail on input that is not a number or is too large for an int, so
            // focus returns to the field.
            this.geofence.setRadius(Integer.parseInt(this.radiusInput.getText().toString()));
        } catch (Exception e) {
            this.radiusInput.requestFocus();
            return false;
        }

        if (!this.geofence.hasLocation()) {
            // With no location chosen, saving opens the place picker instead of going on.
            this.clickHandle(this.rootView.findViewById(R.id.geofence_btn_search));
            return false;
        }

        // 未选择任何日期时默认全选
        if (this.geofence.getDays().isEmpty()) {
            for (int i = 1; i <= 7; i++) {
                this.geofence.addDay(i);
            }
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code 3003 must match the one used in clickHandle when the place picker is
        // started.
        if (resultCode == Activity.RESULT_OK && requestCode == 3003 && data.getExtras() != null) {
            LatLng coordinates = PlaceChooser.getPlace(this.host, data).getLatLng();
            this.geofence.setLocation(coordinates.latitude, coordinates.longitude);
            this.updateMapOverlays();
        }
    }

    @Override
    public void onMapReady(MapController googleMap) {
        this.map = googleMap;
        this.map.setOnMapClickListener(this);
        this.map.setInfoAdapter(new MapInfoWindowAdapter(this.host));
        // Clicks on the marker are cleared, so the marker has no click handling of its own.
        this.map.setOnMarkerClickListener(null);
        if (PermissionsFragment.isPermissionGranted(this.host, Manifest.permission.ACCESS_FINE_LOCATION)) {
            this.map.setMyLocationEnabled(true);
        }
        this.refresh();
    }

    private void updateMapOverlays() {
        if (!this.geofence.hasLocation() || this.map == null) {
            return;
        }
        LatLng latLng = new LatLng(this.geofence.getLatitude(), this.geofence.getLongitude());
        this.map.moveCamera(CameraUpdates.newLatLngZoom(latLng, 15.0F));
        // Old overlays are removed before new ones are added, so only one marker and one circle
        // are ever shown.
        if (this.marker != null) {
            this.marker.remove();
        }
        this.marker = this.map.addMarker(new MarkerSpec()
                .position(latLng)
                .draggable(false)
        );
        this.marker.showInfoWindow();

        if (this.geofenceCircle != null) {
            this.geofenceCircle.remove();
        }
        this.geofenceCircle = this.map.addCircle(new CircleSpec()
                .center(latLng)
                .radius(this.geofence.getRadius())
                .strokeColor(0xA00C3F7E)
                .fillColor(0xA00C3F7E)
        );
    }

    @Override
    public void onMapClick(LatLng latLng) {
        this.geofence.setLocation(latLng.latitude, latLng.longitude);
        this.updateMapOverlays();
    }

    static class MapInfoWindowAdapter implements MapController.InfoAdapter {

        private final BaseActivity activity;
        private final View infoView;

        @SuppressLint("InflateParams")
        MapInfoWindowAdapter(BaseActivity activity) {
            this.activity = activity;
            // There is no parent, and this view is reused for every marker. getInfoContents
            // refills it each time.
            this.infoView = FontHelper.inflateWithFonts(activity.getLayoutInflater(), R.layout.inflater_geofence_map_info, null, false);
        }

        @Override
        public View getInfoWindow(MapMarker marker) {
            // Returning null keeps the default window frame, and only the contents below are
            // replaced.
            return null;
        }

        @Override
        public View getInfoContents(MapMarker marker) {
            String latFormat = this.activity.getString(R.string.geofence_map_info_latitude);
            String lat = String.format(latFormat, marker.getPosition().latitude);
            TextView latLabel = this.infoView.findViewById(R.id.geofence_map_info_latitude);
            latLabel.setText(lat);

            String lngFormat = this.activity.getString(R.string.geofence_map_info_longitude);
            String lng = String.format(lngFormat, marker.getPosition().longitude);
            TextView lngLabel = this.infoView.findViewById(R.id.geofence_map_info_longitude);
            lngLabel.setText(lng);

            return this.infoView;
        }
    }
}
