// Stand-in for Play Services GoogleMap, under the name the app calls: keeps the markers, circles and camera it is given.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.d;
import com.google.android.gms.maps.model.g;
import com.google.android.gms.maps.model.h;

import java.util.ArrayList;
import java.util.List;

public class c {
    public final List<g> markers = new ArrayList<>();
    public final List<d> circles = new ArrayList<>();
    public CameraUpdate camera;

    public g a(h options) {
        g marker = new g(options);
        markers.add(marker);
        return marker;
    }

    public void a(d options) {
        circles.add(options);
    }

    public void a(CameraUpdate update) {
        camera = update;
    }
}
