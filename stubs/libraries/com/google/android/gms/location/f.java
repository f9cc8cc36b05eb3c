// Stand-in for Play Services GeofencingRequest and its Builder, under the names the app calls.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class f {
    final List<c> geofences;

    f(List<c> geofences) {
        this.geofences = geofences;
    }

    public static class a_2 {
        private final List<c> geofences = new ArrayList<>();

        public a_2 a(int initialTrigger) {
            return this;
        }

        public a_2 a(c geofence) {
            geofences.add(geofence);
            return this;
        }

        public f a() {
            return new f(geofences);
        }
    }
}
