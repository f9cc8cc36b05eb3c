// Stand-in for Play Services LocationServices (fused location, geofencing, settings), under the names the app calls; positions come from Android's LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class i {
    public static final Api a = new Api();
    public static final FusedLocationProviderApi b = new FusedLocationProviderApi();
    public static final GeofencingApi c_3 = new GeofencingApi();
    public static final SettingsApi d = new SettingsApi();

    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    static LocationManager manager(com.google.android.gms.common.api.c client) {
        return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
    }

    static void listen(LocationManager manager, LocationListener listener) {
        for (String provider : PROVIDERS) {
            manager.requestLocationUpdates(provider, 0L, 0F, listener, Looper.getMainLooper());
        }
    }

    public static class FusedLocationProviderApi {
        private final Map<h, LocationListener> listeners = new HashMap<>();

        public Location a(com.google.android.gms.common.api.c client) {
            Location best = null;
            for (String provider : PROVIDERS) {
                Location location = manager(client).getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) best = location;
            }
            return best;
        }

        public PendingResult<Status> a(com.google.android.gms.common.api.c client, LocationRequest request, h listener) {
            a(client, listener);
            LocationListener forward = listener::a;
            listeners.put(listener, forward);
            listen(manager(client), forward);
            return new PendingResult<>(new Status(0));
        }

        public PendingResult<Status> a(com.google.android.gms.common.api.c client, h listener) {
            LocationListener forward = listeners.remove(listener);
            if (forward != null) manager(client).removeUpdates(forward);
            return new PendingResult<>(new Status(0));
        }
    }

    public static class GeofencingApi {
        private final List<Fence> fences = new ArrayList<>();

        public PendingResult<Status> a(com.google.android.gms.common.api.c client, f request, PendingIntent intent) {
            for (c geofence : request.geofences) {
                Fence fence = new Fence(geofence, intent);
                fences.add(fence);
                listen(manager(client), fence);
            }
            return new PendingResult<>(new Status(0));
        }

        public PendingResult<Status> a(com.google.android.gms.common.api.c client, PendingIntent intent) {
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
        final c geofence;
        final PendingIntent intent;
        boolean inside;

        Fence(c geofence, PendingIntent intent) {
            this.geofence = geofence;
            this.intent = intent;
        }

        @Override
        public void onLocationChanged(Location location) {
            float[] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), geofence.latitude, geofence.longitude, distance);
            boolean now = distance[0] <= geofence.radius;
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
        public PendingResult<k> a(com.google.android.gms.common.api.c client, j request) {
            return new PendingResult<>(new k(new Status(0)));
        }
    }
}
