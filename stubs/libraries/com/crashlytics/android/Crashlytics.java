// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics): does nothing.
package com.crashlytics.android;

/**
 * No members, unlike Crashlytics, which has static logging methods.
 */
public class Crashlytics {
}
