/*
 * Ignores the intent's contents, so every delivery, whatever the transition, sends one action-only
 * local broadcast to receivers registered for GeofenceTransitionService.BROADCAST_ACTION.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Receives the PendingIntent of the school geofence set up by ParentPositionActivity, sent when
 * the device enters the school's circle, and tells the screen with a local broadcast.
 */
public class GeofenceTransitionService extends IntentService {

    public GeofenceTransitionService() {
        super("GeofenceTransitionService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("GeofenceTransitionService.BROADCAST_ACTION"));
    }
}
