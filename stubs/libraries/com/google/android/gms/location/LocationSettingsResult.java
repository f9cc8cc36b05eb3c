// Stand-in for Play Services LocationSettingsResult.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Status;

/**
 * Has no LocationSettingsStates, unlike Play Services.
 */
public class LocationSettingsResult {
    private final Status status;

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
