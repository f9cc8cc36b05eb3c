// Stand-in for Play Services LocationRequest (setters under the names the app calls; every new position is delivered).
package com.google.android.gms.location;

public class LocationRequest {
    public LocationRequest a(long interval) {
        return this;
    }

    public LocationRequest b(long fastestInterval) {
        return this;
    }

    public LocationRequest a(int priority) {
        return this;
    }
}
