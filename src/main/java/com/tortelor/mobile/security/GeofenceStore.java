package com.tortelor.mobile.security;

import android.content.Context;
import android.location.Location;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

/**
 * One geofence: an area (centre and radius in metres) that the device should stay in on the
 * chosen days (Calendar.DAY_OF_WEEK, 1 to 7) between the start and end minute of the day. The
 * saved geofences are kept in the settings under "geofences", one JSON object each.
 */
public final class GeofenceStore {
    /** The application context, set by MobileSecurity at start; the static members read through it. */
    private static Context appContext;

    private final String id;
    private String name;
    private Double latitude;
    private Double longitude;
    private int radius = 100;
    private final TreeSet<Integer> days = new TreeSet<>();
    private int startMinutes = 0;
    private int endMinutes = 23 * 60 + 59;

    private GeofenceStore(String id) {
        this.id = id;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * A new geofence with a new id; it is only kept once saved.
     */
    public static GeofenceStore create() {
        return new GeofenceStore(UUID.randomUUID().toString());
    }

    /**
     * The saved geofences by id, in the order they were first saved. Each call reads them anew,
     * so a changed geofence is only kept by save().
     */
    public static Map<String, GeofenceStore> getGeofences() {
        return read(appContext);
    }

    private static LinkedHashMap<String, GeofenceStore> read(Context context) {
        LinkedHashMap<String, GeofenceStore> geofences = new LinkedHashMap<>();
        for (String item : SettingsStore.getInstance(context).getList("geofences")) {
            try {
                GeofenceStore geofence = fromJson(new JSONObject(item));
                geofences.put(geofence.id, geofence);
            } catch (JSONException e) {
                // an unreadable entry is left out
            }
        }
        return geofences;
    }

    private static void write(Context context, Map<String, GeofenceStore> geofences) {
        ArrayList<String> items = new ArrayList<>();
        for (GeofenceStore geofence : geofences.values()) {
            items.add(geofence.toJson().toString());
        }
        SettingsStore.getInstance(context).putList("geofences", items);
    }

    private static GeofenceStore fromJson(JSONObject json) throws JSONException {
        GeofenceStore geofence = new GeofenceStore(json.getString("id"));
        geofence.name = json.optString("name", null);
        if (json.has("latitude") && json.has("longitude")) {
            geofence.setLocation(json.getDouble("latitude"), json.getDouble("longitude"));
        }
        geofence.radius = json.getInt("radius");
        JSONArray days = json.getJSONArray("days");
        for (int i = 0; i < days.length(); i++) {
            geofence.days.add(days.getInt(i));
        }
        geofence.startMinutes = json.getInt("start");
        geofence.endMinutes = json.getInt("end");
        return geofence;
    }

    private JSONObject toJson() {
        try {
            return new JSONObject()
                    .put("id", this.id)
                    .put("name", this.name)
                    .put("latitude", this.latitude)
                    .put("longitude", this.longitude)
                    .put("radius", this.radius)
                    .put("days", new JSONArray(this.days))
                    .put("start", this.startMinutes)
                    .put("end", this.endMinutes);
        } catch (JSONException e) {
            // only thrown for NaN or infinite numbers, which no field holds
            throw new IllegalStateException(e);
        }
    }

    /**
     * Adds the geofence to the saved ones, or replaces the saved one with the same id.
     */
    public void save(Context context) {
        LinkedHashMap<String, GeofenceStore> geofences = read(context);
        geofences.put(this.id, this);
        write(context, geofences);
    }

    public void delete(Context context) {
        LinkedHashMap<String, GeofenceStore> geofences = read(context);
        geofences.remove(this.id);
        write(context, geofences);
    }

    /**
     * 3 when the last known location (LocationService) is outside the circle while the geofence is
     * active, else 1; also 1 while no location is known.
     */
    public int getStatus() {
        SettingsStore settings = SettingsStore.getInstance(appContext);
        try {
            double lastLatitude = Double.parseDouble(settings.getString("last_location_latitude"));
            double lastLongitude = Double.parseDouble(settings.getString("last_location_longitude"));
            if (this.hasLocation() && this.isActive(Calendar.getInstance())) {
                float[] distance = new float[1];
                Location.distanceBetween(this.latitude, this.longitude, lastLatitude, lastLongitude, distance);
                if (distance[0] > this.radius) {
                    return 3;
                }
            }
        } catch (NumberFormatException e) {
            // no location known yet
        }
        return 1;
    }

    private boolean isActive(Calendar now) {
        if (!this.hasDay(now.get(Calendar.DAY_OF_WEEK))) {
            return false;
        }
        int minutes = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (this.startMinutes <= this.endMinutes) {
            return minutes >= this.startMinutes && minutes <= this.endMinutes;
        }
        // An end before the start runs past midnight, for example 22:00 to 06:00.
        return minutes >= this.startMinutes || minutes <= this.endMinutes;
    }

    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRadius() {
        return this.radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public boolean hasLocation() {
        return this.latitude != null && this.longitude != null;
    }

    public Double getLatitude() {
        return this.latitude;
    }

    public Double getLongitude() {
        return this.longitude;
    }

    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public TreeSet<Integer> getDays() {
        return this.days;
    }

    public boolean hasDay(Integer day) {
        return this.days.contains(day);
    }

    public void addDay(Integer day) {
        this.days.add(day);
    }

    public void removeDay(Integer day) {
        this.days.remove(day);
    }

    public int getStartMinutes() {
        return this.startMinutes;
    }

    public void setStartMinutes(int startMinutes) {
        this.startMinutes = startMinutes;
    }

    public int getEndMinutes() {
        return this.endMinutes;
    }

    public void setEndMinutes(int endMinutes) {
        this.endMinutes = endMinutes;
    }
}
