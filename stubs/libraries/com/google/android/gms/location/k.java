// Stand-in for Play Services LocationSettingsResult, under the name the app calls.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

public class k {
    private final Status status;

    k(Status status) {
        this.status = status;
    }

    public Status a() {
        return status;
    }
}
