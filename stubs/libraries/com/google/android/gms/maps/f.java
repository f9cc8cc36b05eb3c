// Stand-in for Play Services SupportMapFragment, under the name the app calls: a view-less fragment holding one map.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

public class f extends Fragment {
    public final c map = new c();

    public static f a() {
        return new f();
    }

    public void a(final e callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.a(map);
            }
        });
    }
}
