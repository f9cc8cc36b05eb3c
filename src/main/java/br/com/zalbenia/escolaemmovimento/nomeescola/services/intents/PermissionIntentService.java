/*
 * Fetches permission flags for a token passed in the start intent. The result goes out as an
 * in-app broadcast with action "PermissionIntentService.BROADCAST_ACTION" and extra
 * "PermissionIntentService.STATUS_REQUEST": "0" on success, "-1" on error.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.intents;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.FlagSet;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.PermissionServiceImpl;

import com.android.volley.Response;

public class PermissionIntentService extends IntentService {

    public PermissionIntentService() {
        super(PermissionIntentService.class.getName());
    }

    public PermissionIntentService(String name) {
        super(name);
    }

    private void broadcastStatus(String status) {
        Intent localIntent = new Intent("PermissionIntentService.BROADCAST_ACTION").putExtra("PermissionIntentService.STATUS_REQUEST", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getStringExtra returns null when the starter did not add
        // "PermissionIntentService.TOKEN", and the value reaches fetchPermissions unchecked.
        String token = intent.getStringExtra("PermissionIntentService.TOKEN");

        PermissionServiceImpl service = new PermissionServiceImpl(this);

        service.fetchPermissions(token, new Response.Listener<FlagSet>() {
            @Override
            public void onResponse(FlagSet remoteFlag) {
                // The returned FlagSet is not passed on; receivers learn only the status.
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
