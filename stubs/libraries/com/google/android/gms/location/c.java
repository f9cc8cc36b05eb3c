// Stand-in for Play Services Geofence and Geofence.Builder, under the names the app calls (a circle; only entering it is reported).
package com.google.android.gms.location;

public class c {
    final double latitude, longitude;
    final float radius;

    c(double latitude, double longitude, float radius) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public static class a_2 {
        private double latitude, longitude;
        private float radius;

        public a_2 a(String requestId) {
            return this;
        }

        public a_2 a(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public a_2 a(long expirationDuration) {
            return this;
        }

        public a_2 a(int transitionTypes) {
            return this;
        }

        public c a() {
            return new c(latitude, longitude, radius);
        }
    }
}
