// Stand-in for Play Services OnMapReadyCallback, under the name the app calls.
package com.google.android.gms.maps;

public interface e {
    void a(c map);
}
