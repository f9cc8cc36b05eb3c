// Stand-in for Play Services ConnectionResult, under the name the app calls.
package com.google.android.gms.common;

public class a_2 {
}
