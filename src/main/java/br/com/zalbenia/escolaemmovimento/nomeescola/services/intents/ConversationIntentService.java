/*
 * Fetches the stored user's conversations through ConversationServiceImpl and reports only the
 * outcome as an in-app broadcast. The broadcast has action
 * "ConversationIntentService.BROADCAST_ACTION" and extra
 * "ConversationIntentService.STATUS_REQUEST", which is "0" on success and "-1" on error. The
 * fetched list is not forwarded.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services.intents;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import br.com.zalbenia.escolaemmovimento.nomeescola.listeners.ErrorCallback;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.chat.Conversation;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.ConversationServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;

import com.android.volley.Response;

import java.util.List;

public class ConversationIntentService extends IntentService {

    /**
     * The system creates services through this no-argument constructor; the class name becomes the
     * worker thread's name.
     */
    public ConversationIntentService() {
        super(ConversationIntentService.class.getName());
    }

    /**
     * Lets a caller choose the worker thread's name.
     */
    public ConversationIntentService(String name) {
        super(name);
    }

    private void broadcastStatus(String status) {
        Intent localIntent = new Intent("ConversationIntentService.BROADCAST_ACTION").putExtra("ConversationIntentService.STATUS_REQUEST", status);
        LocalBroadcastManager.getInstance(this).sendBroadcast(localIntent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AppDataManager session = AppDataManager.getInstance(this);
        Profile profile = session.loadUser();

        // Without a stored user, no request is made and no status is broadcast, so receivers
        // cannot rely on one arriving.
        if (profile != null) {
            ConversationServiceImpl service = new ConversationServiceImpl(this);

            service.fetchConversations(profile, new Response.Listener<List<Conversation>>() {
                @Override
                public void onResponse(List<Conversation> conversations) {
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
