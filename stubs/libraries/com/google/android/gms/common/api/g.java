// Stand-in for Play Services ResultCallback, under the name the app calls.
package com.google.android.gms.common.api;

public interface g<R> {
    void a(R result);
}
