// Stand-in for Play Services Geofence and Geofence.Builder (a circle; only entering it is reported).
package com.google.android.gms.location;

public class Geofence {
    public static final long NEVER_EXPIRE = -1L;
    public static final int GEOFENCE_TRANSITION_ENTER = 1;

    final double latitude, longitude;
    final float radius;

    Geofence(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public static class Builder {
        private double latitude, longitude;
        private float radius;

        /**
         * The request id, expiry and transition types are all dropped here, whereas Play Services
         * keeps all three.
         */
        public Builder setRequestId(String requestId) {
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long expirationDuration) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            return this;
        }

        public Geofence build() {
            return new Geofence(latitude, longitude, radius);
        }
    }
}
