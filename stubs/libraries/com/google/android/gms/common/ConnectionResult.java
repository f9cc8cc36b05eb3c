// Stand-in for Play Services ConnectionResult.
package com.google.android.gms.common;

/**
 * Empty, unlike Play Services, which gives error codes and resolutions.
 */
public class ConnectionResult {
}
