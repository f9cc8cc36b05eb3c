// Stand-in for Play Services Api (the token a GoogleApiClient is built with).
package com.google.android.gms.common.api;

/**
 * Not generic and empty, unlike Play Services' Api<O>.
 */
public class Api {
}
