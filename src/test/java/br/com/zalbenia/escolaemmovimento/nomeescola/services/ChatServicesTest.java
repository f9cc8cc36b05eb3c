/*
 * Drives the chat: the conversation list, listing and sending messages in conversation 301, and
 * the two intent services that sync conversations and permissions and report a status string by
 * local broadcast. chat() and conversations() wrap the remote services in a blocking Got.
 * broadcast() runs an intent service synchronously and waits for the status it reports. Tests
 * depend on the order of calls: reading changes unread counts, and sending changes both the
 * message list and the server's counters.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.chat.Conversation;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Caption;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.grade.Grade;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.ConversationServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MessageRemoteService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.ConversationIntentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.PermissionIntentService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Conversations, chat messages and the chat / permission intent services. */
public class ChatServicesTest extends ServiceTest {

    /**
     * A null text lists the messages of conversation 301; any other text is sent to it. Both calls
     * share one Caption with requestType 0.
     */
    private List<Grade> chat(Profile p, String text) throws Exception {
        Caption request = new Caption();
        request.setToken(p.getToken());
        request.setConversationId(301);
        request.setMessage(text);
        request.setRequestType(0);
        Got<List<Grade>> got = new Got<>();
        if (text == null) new MessageRemoteService(ctx).listMessages(request, got, got);
        else new MessageRemoteService(ctx).sendMessage(request, got, got);
        return got.get();
    }

    private List<Conversation> conversations(Profile p) throws Exception {
        Got<List<Conversation>> got = new Got<>();
        new ConversationServiceImpl(ctx).fetchConversations(p, got, got);
        return got.get();
    }

    @Test
    public void readingAConversationClearsItsUnreadCount() throws Exception {
        Profile p = maria();
        List<Conversation> all = conversations(p);
        assertCount(2, all);
        assertEquals("Infantil 3 A", all.get(0).getName());
        // Before reading, the first conversation has one unread message.
        assertEquals(Integer.valueOf(1), all.get(0).getUnreadCount());

        List<Grade> messages = chat(p, null);
        assertCount(2, messages);
        assertEquals("Pode sim, avise na portaria.", messages.get(1).getBody());
        assertEquals("Carlos Lima", messages.get(1).getSenderName());

        // After the list is read, the next fetch returns a single conversation whose unread count
        // is 0, not the full list of two.
        List<Conversation> changed = conversations(p);
        assertCount(1, changed);
        assertEquals(Integer.valueOf(0), changed.get(0).getUnreadCount());
    }

    @Test
    public void sentMessageJoinsTheConversation() throws Exception {
        Profile p = maria();
        // The send answers with a list holding only the new message, flagged as sent by the user.
        List<Grade> sent = chat(p, "Obrigada!");
        assertCount(1, sent);
        assertTrue(sent.get(0).getSentByUser());
        List<Grade> messages = chat(p, null);
        assertCount(3, messages);
        assertEquals("Obrigada!", messages.get(2).getBody());
        // The server now counts one unread message for the other participant, under that
        // participant's key in _naoLidas.
        assertEquals(1, server.find("conversas", "id", "301").getJSONObject("_naoLidas").getInt("carlos@escola.example"));
    }

    /**
     * Action and extra names are derived from the service name, for example
     * "PermissionIntentService.BROADCAST_ACTION". A name starting with "Conversation" selects
     * ConversationIntentService, any other name PermissionIntentService. handleIntent runs the
     * work on the test thread; the wait only covers delivery of the broadcast. Each call registers
     * one more receiver.
     */
    private String broadcast(String name, Intent start) throws Exception {
        final String[] status = {null};
        LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { status[0] = i.getStringExtra(name + ".STATUS_REQUEST"); }
        }, new IntentFilter(name + ".BROADCAST_ACTION"));
        if (name.startsWith("Conversation")) Robolectric.buildIntentService(ConversationIntentService.class, start).create().handleIntent();
        else Robolectric.buildIntentService(PermissionIntentService.class, start).create().handleIntent();
        await(() -> status[0] != null);
        return status[0];
    }

    @Test
    public void intentServicesReportTheirSync() throws Exception {
        Profile p = maria();
        // The conversation service gets an empty intent and still sends the stored user's token,
        // as the recorded request body shows.
        assertEquals("0", broadcast("ConversationIntentService", new Intent()));
        assertEquals(p.getToken(), new org.json.JSONObject(lastBody("/api/conversa/recuperar-conversas/v1")).getString("token"));
        assertEquals("0", broadcast("PermissionIntentService", new Intent().putExtra("PermissionIntentService.TOKEN", p.getToken())));
        // The permission service takes its token from an extra; a token the server does not know
        // gives "-1" instead of "0".
        assertEquals("-1", broadcast("PermissionIntentService", new Intent().putExtra("PermissionIntentService.TOKEN", "tok-velho")));
    }
}
