// Stand-in for Play Services LocationSettingsRequest and its Builder, under the names the app calls.
package com.google.android.gms.location;

public class j {
    public static class a_2 {
        public a_2 a(LocationRequest request) {
            return this;
        }

        public a_2 a(boolean alwaysShow) {
            return this;
        }

        public j a() {
            return new j();
        }
    }
}
