/*
 * Reuses the incoming intent, extras and all, by setting its component to GcmIntentService, so the
 * service sees exactly what was broadcast; the receiver does no parsing itself.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the GCM push messages and hands them to GcmIntentService, holding a wake lock until
 * the service calls completeWakefulIntent.
 */
public class NotificationsReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
    }
}
