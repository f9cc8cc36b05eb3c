// Stand-in for Play Services GeofencingRequest and its Builder.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    public static final int INITIAL_TRIGGER_ENTER = 1;

    final List<Geofence> geofences;

    GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public static class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        /**
         * Ignored here, but a first position inside a fence still fires.
         */
        public Builder setInitialTrigger(int initialTrigger) {
            return this;
        }

        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        public GeofencingRequest build() {
            return new GeofencingRequest(geofences);
        }
    }
}
