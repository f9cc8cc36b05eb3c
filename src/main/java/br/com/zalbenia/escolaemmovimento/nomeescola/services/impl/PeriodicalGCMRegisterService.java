/*
 * Service that retries GCM registration on a Timer thread until it gets an id. On each tick,
 * starting at once and then every 2000 ms, it either calls registerGcm or, once registrationId is
 * set, stops the service, cancels the timer and calls updatePushSettings(true). The registrationId
 * field is shared between the timer task and registerGcm.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.PreferenceStore;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Timer;
import java.util.TimerTask;

public class PeriodicalGCMRegisterService extends Service {

    /**
     * Timer period in milliseconds between registration attempts.
     */
    private final int pollIntervalMs = 2000;
    private Timer timer = new Timer();
    private GoogleCloudMessaging gcmInstance;
    String registrationId = null;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        timer.scheduleAtFixedRate(
                new TimerTask() {
                    @Override
                    public void run() {
                        // A non-null id means an earlier tick registered successfully, so this
                        // tick does the cleanup instead of another attempt.
                        if (registrationId != null) {
                            stopSelf();
                            timer.cancel();
                            LoginServiceImpl loginServiceImpl = new LoginServiceImpl(getApplicationContext());
                            loginServiceImpl.updatePushSettings(true);
                        } else {
                            // Runs on the Timer's own thread, not the main thread.
                            registerGcm();
                        }
                    }
                }, 0, pollIntervalMs);

        // START_NOT_STICKY: if the process is killed, the system does not restart the service
        // until it is started again.
        return START_NOT_STICKY;
    }

    /**
     * Registers with GCM and stores the registration id in the user preferences.
     */
    public void registerGcm() {

        gcmInstance = GoogleCloudMessaging.getInstance(getApplicationContext());

        try {
            // If register throws, registrationId keeps its previous value, so the next tick tries
            // again.
            registrationId = gcmInstance.register("YOUR_GCM_SENDER_ID");
            PreferenceStore preferenceStore = new PreferenceStore(
                    this.getApplicationContext(),
                    PreferenceKeys.USER_DATA_PREFS
            );
            // The id is stored under GCM_REGISTER_ID_KEY in the user-data preferences.
            preferenceStore.putString(PreferenceKeys.GCM_REGISTER_ID_KEY, registrationId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
