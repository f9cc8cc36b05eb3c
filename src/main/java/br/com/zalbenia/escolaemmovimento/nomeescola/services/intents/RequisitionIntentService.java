/*
 * Fetches the stored user's requisitions through AttendanceRemoteService. Receivers register for
 * "RequisitionIntentService.BROADCAST_ACTION" and read the extra
 * "RequisitionIntentService.STATUS_REQUEST". It is "0" when the success listener runs and "-1"
 * when the error callback runs; the list itself is never forwarded.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.intents;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.AttendanceRemoteService;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;

import com.android.volley.Response;

import java.util.List;

/**
 * Calls fetchRequisitions for the stored user and reports the outcome through a broadcast that stays
 * inside this app.
 */
public class RequisitionIntentService extends IntentService {

    /**
     * The system needs this no-argument constructor to create the service; the class name becomes
     * the worker thread's name.
     */
    public RequisitionIntentService() {
        super(RequisitionIntentService.class.getName());
    }

    /**
     * Lets a caller pick the worker thread's name.
     */
    public RequisitionIntentService(String name) {
        super(name);
    }

    private void broadcastStatus(String status) {
        Intent localIntent = new Intent("RequisitionIntentService.BROADCAST_ACTION").putExtra("RequisitionIntentService.STATUS_REQUEST", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        AppDataManager session = AppDataManager.getInstance(this);
        Profile profile = session.loadUser();

        // With no stored user, nothing is fetched and no broadcast is sent, so a waiting screen
        // gets no status.
        if (profile != null) {
            AttendanceRemoteService attendanceService = new AttendanceRemoteService(this);
            attendanceService.fetchRequisitions(profile, new Response.Listener<List<RequestView>>() {
                @Override
                public void onResponse(List<RequestView> response) {
                    broadcastStatus("0");
                }
            }, new ErrorCallback() {
                @Override
                public void onError(Exception e) {
                    broadcastStatus("-1");
                }
            });
        }
    }
}
