// Stand-in for Crashlytics (com.crashlytics.android.Crashlytics), under the name the app calls: does nothing.
package com.c.a;

public class a_2 {
}
