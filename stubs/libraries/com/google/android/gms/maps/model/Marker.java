// Stand-in for Play Services Marker.
package com.google.android.gms.maps.model;

public class Marker {
    public final MarkerOptions options;
    public boolean infoWindowShown;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    /**
     * Only sets this flag and draws nothing, unlike the library.
     */
    public void showInfoWindow() {
        infoWindowShown = true;
    }
}
