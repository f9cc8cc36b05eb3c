// Stand-in for Play Services LocationServices (fused location, geofencing, settings); positions come from Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    }

    static void listen(LocationManager manager, LocationListener listener) {
        for (String provider : PROVIDERS) {
            // Every GPS and network update is passed on with no time or distance limit, so the
            // interval and priority of a LocationRequest have no effect here, unlike fused
            // location.
            manager.requestLocationUpdates(provider, 0L, 0F, listener, Looper.getMainLooper());
        }
    }

    public static class FusedLocationProviderApi {
        private final Map<com.google.android.gms.location.LocationListener, LocationListener> listeners = new HashMap<>();

        /**
         * The newest of the two providers' last fixes by time, or null.
         */
        public Location getLastLocation(GoogleApiClient client) {
            Location best = null;
            for (String provider : PROVIDERS) {
                Location location = manager(client).getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            return best;
        }

        public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, com.google.android.gms.location.LocationListener listener) {
            removeLocationUpdates(client, listener);
            LocationListener forward = listener::onLocationChanged;
            listeners.put(listener, forward);
            listen(manager(client), forward);
            return new PendingResult<>(new Status(0));
        }

        public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, com.google.android.gms.location.LocationListener listener) {
            LocationListener forward = listeners.remove(listener);
            if (forward != null) manager(client).removeUpdates(forward);
            return new PendingResult<>(new Status(0));
        }
    }

    public static class GeofencingApi {
        private final List<Fence> fences = new ArrayList<>();

        public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent intent) {
            for (Geofence geofence : request.geofences) {
                Fence fence = new Fence(geofence, intent);
                fences.add(fence);
                listen(manager(client), fence);
            }
            return new PendingResult<>(new Status(0));
        }

        public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent intent) {
            for (Iterator<Fence> it = fences.iterator(); it.hasNext(); ) {
                Fence fence = it.next();
                if (fence.intent.equals(intent)) {
                    manager(client).removeUpdates(fence);
                    it.remove();
                }
            }
            return new PendingResult<>(new Status(0));
        }
    }

    /** Sends the geofence's PendingIntent each time a new position enters its circle. */
    static class Fence implements LocationListener {
        final Geofence geofence;
        final PendingIntent intent;
        boolean inside;

        Fence(Geofence geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }

        @Override
        public void onLocationChanged(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude, geofence.longitude, distance);
            boolean now = distance[0] <= geofence.radius;
            // Only entering fires, and the intent goes out without geofence event extras, unlike
            // Play Services, which can also report exits and adds the triggering event.
            if (now && !inside) {
                try {
                    intent.send();
                } catch (PendingIntent.CanceledException e) {
                    e.printStackTrace();
                }
            }
            inside = now;
        }
    }

    public static class SettingsApi {
        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
            // Always status 0 whatever the device settings, so RESOLUTION_REQUIRED never comes
            // back.
            return new PendingResult<>(new LocationSettingsResult(new Status(0)));
        }
    }
}
