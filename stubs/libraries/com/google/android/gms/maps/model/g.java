// Stand-in for Play Services Marker, under the name the app calls.
package com.google.android.gms.maps.model;

public class g {
    public final h options;
    public boolean infoWindowShown;

    public g(h options) {
        this.options = options;
    }

    public void a() {
        infoWindowShown = true;
    }
}
