// Stand-in for Play Services GCM (GoogleCloudMessaging): the registration id is a UUID made and kept on the device.
package com.google.android.gms.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class a_2 {
    private final Context context;

    private a_2(Context context) {
        this.context = context;
    }

    public static a_2 a(Context context) {
        return new a_2(context);
    }

    public String a(String... senderIds) {
        SharedPreferences prefs = context.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("registration_id", id).commit();
        }
        return id;
    }
}
