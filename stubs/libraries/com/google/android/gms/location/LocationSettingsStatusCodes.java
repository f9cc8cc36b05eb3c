// Stand-in for Play Services LocationSettingsStatusCodes: the status code of a settings check the user can resolve.
package com.google.android.gms.location;

public class LocationSettingsStatusCodes {
    /**
     * The only code defined here.
     */
    public static final int RESOLUTION_REQUIRED = 6;
}
