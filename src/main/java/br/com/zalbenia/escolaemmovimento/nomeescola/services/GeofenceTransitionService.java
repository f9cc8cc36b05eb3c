package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the PendingIntent of the school geofence set up by ParentPositionActivity, sent when
 * the device enters the school's circle.
 */
public class GeofenceTransitionService extends IntentService {

    public GeofenceTransitionService() {
        super("GeofenceTransitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("GeofenceTransition", "Chegada na escola");
    }
}
