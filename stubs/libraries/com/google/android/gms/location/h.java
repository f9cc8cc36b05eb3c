// Stand-in for Play Services LocationListener, under the name the app calls.
package com.google.android.gms.location;

import android.location.Location;

public interface h {
    void a(Location location);
}
