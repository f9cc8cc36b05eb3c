// Stand-in for Play Services LocationRequest (its settings are not kept: every new position is delivered).
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    public LocationRequest setInterval(long interval) {
        return this;
    }

    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
