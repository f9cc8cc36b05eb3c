// Stand-in for Play Services MarkerOptions.
package com.google.android.gms.maps.model;

public class MarkerOptions {
    /**
     * Public fields here; the library reads these through getPosition() and getTitle().
     */
    public LatLng position;
    public String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }
}
