// Stand-in for Play Services MarkerOptions, under the name the app calls.
package com.google.android.gms.maps.model;

public class h {
    public LatLng position;
    public String title;

    public h a(LatLng position) {
        this.position = position;
        return this;
    }

    public h a(String title) {
        this.title = title;
        return this;
    }
}
