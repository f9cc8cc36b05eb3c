/*
 * Tests the chat tab, the conversation screen, the conversation sync service and the chat
 * permission against the test server. Screens are opened through open(), which records each
 * controller so that closeScreens closes them after every test. Robolectric only records started
 * services, so runServices plays the system: it drains the started intents until the awaited one
 * appears, then runs every conversation and permission service among them. rows(), tabs() and
 * column() turn views and content provider rows into strings for exact comparison. Some tests
 * point the escola.server property at a local port to make requests fail.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.ConversationTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.MessageTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.chat.ChatMessagesActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.chat.ChatMessagesAdapter;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.ConversationIntentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.PermissionIntentService;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat tab, a conversation, the conversation sync and the chat permission. */
public class ChatJobsTest extends ServerTest {
    /**
     * The email the server uses as the key in its per-user maps, such as _naoLidas.
     */
    static final String MARIA = "maria@familia.example";
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened during a test, in opening order.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();

    <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> opened = Robolectric.buildActivity(screen, intent).setup();
        screens.add(opened);
        return opened;
    }

    /** A screen left resumed keeps scheduling syncs (once a minute, process-wide) into later tests. */
    @After
    public void closeScreens() {
        // Closes every recorded controller, including ones the test paused or already left.
        for (ActivityController<?> screen : screens) screen.close();
    }

    JSONObject conversation(String id) {
        return server.find("conversas", "id", id);
    }

    /** Logs maria in on the login screen; returns the intent that opens the main screen. */
    Intent login() throws Exception {
        // A null intent starts the login screen as a launcher would; logIn returns the intent for
        // the main screen.
        return logIn(open(LoginActivity.class, null).get(), "maria", "senha123");
    }

    /** The system's part: waits until the app starts the given service, then runs the chat and permission services it started. */
    void runServices(Class<?> awaited) throws Exception {
        // getNextStartedService consumes each intent, so they are kept in started across polls.
        // Intents for other services are collected but never run.
        final List<Intent> started = new ArrayList<>();
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) started.add(i);
            for (Intent i : started) if (i.getComponent().getClassName().equals(awaited.getName())) return true;
            return false;
        });
        for (Intent i : started) {
            if (i.getComponent().getClassName().equals(ConversationIntentService.class.getName()))
                Robolectric.buildIntentService(ConversationIntentService.class, i).create().handleIntent();
            else if (i.getComponent().getClassName().equals(PermissionIntentService.class.getName()))
                Robolectric.buildIntentService(PermissionIntentService.class, i).create().handleIntent();
        }
    }

    /**
     * The custom tab labels joined by single spaces, for example "Notícias Pendências Agenda Chat
     * Mais".
     */
    static String tabs(MainActivity main) {
        TabLayout bar = main.findViewById(R.id.tab_layout_fragments);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bar.getTabCount(); i++)
            out.append(i > 0 ? " " : "").append(((TextView) bar.getTabAt(i).getCustomView().findViewById(R.id.custom_tab_label)).getText());
        return out.toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The conversation list as shown: title|last message|date, and the unread badge in brackets. */
    static String rows(MainActivity main) {
        // A null list, before the chat tab exists, gives an empty string, so awaitEquals keeps
        // polling. The badge is added only when visible.
        RecyclerView list = main.findViewById(R.id.conversations_recycler_view);
        StringBuilder out = new StringBuilder();
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            out.append(text(row, R.id.conversation_title)).append('|').append(text(row, R.id.conversation_last_message))
                    .append('|').append(text(row, R.id.conversation_last_update_date));
            if (row.findViewById(R.id.conversation_badge_rl).getVisibility() == View.VISIBLE) out.append('(').append(text(row, R.id.conversation_badge)).append(')');
            out.append('\n');
        }
        return out.toString();
    }

    /** A server date as the list shows it (dd/MM HH:mm). */
    String date(String conversationId) throws Exception {
        // Reads a date in the form yyyy-MM-ddTHH:mm:ss. Characters 8–10 give the day, 5–7 the
        // month and 11–16 the time, so it becomes "dd/MM HH:mm".
        String d = conversation(conversationId).getString("dataUltimaAtividade");
        return d.substring(8, 10) + "/" + d.substring(5, 7) + " " + d.substring(11, 16);
    }

    int count(String request) {
        int n = 0;
        // A snapshot array, as the server thread may append while this counts. The match is on a
        // prefix, so a path ending in a space counts every body.
        for (String r : server.requests.toArray(new String[0])) if (r.startsWith(request)) n++;
        return n;
    }

    ActivityController<ChatMessagesActivity> chat(int id) {
        return open(ChatMessagesActivity.class, new Intent(app, ChatMessagesActivity.class).putExtra("IDCONVERSATION", id));
    }

    static ChatMessagesAdapter messages(ChatMessagesActivity chat) {
        return (ChatMessagesAdapter) ((RecyclerView) chat.findViewById(R.id.talks_fragment_recycler_view)).getAdapter();
    }

    /**
     * Each row's columns are joined by spaces and ended by ';'. For example, two rows of
     * _id,email_user give "301 x;302 x;".
     */
    String column(android.net.Uri uri, String columns, String order) {
        StringBuilder out = new StringBuilder();
        try (Cursor c = app.getContentResolver().query(uri, columns.split(","), null, null, order)) {
            while (c.moveToNext()) for (int i = 0; i < c.getColumnCount(); i++) out.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? " " : ";");
        }
        return out.toString();
    }

    @Test
    public void chatTabListsConversationsWithLastMessageDateAndUnreadCount() throws Exception {
        // Sets three unread messages on the second conversation for this user; the other
        // conversation's seeded count shows as (1).
        conversation("302").getJSONObject("_naoLidas").put(MARIA, 3);
        MainActivity main = open(MainActivity.class, login()).get();
        await(() -> tabs(main).contains("Chat"));
        ((TabLayout) main.findViewById(R.id.tab_layout_fragments)).getTabAt(3).select();
        runServices(ConversationIntentService.class);
        awaitEquals("Infantil 3 A|Professor Carlos|" + date("301") + "(1)\n1º Ano B|Professor Carlos|" + date("302") + "(3)\n", () -> rows(main));
    }

    @Test
    public void conversationShowsItsMessagesAndSendsWhatIsTyped() throws Exception {
        conversation("302").getJSONObject("_naoLidas").put(MARIA, 3);
        ActivityController<MainActivity> mainScreen = open(MainActivity.class, login());
        MainActivity main = mainScreen.get();
        await(() -> tabs(main).contains("Chat"));
        ((TabLayout) main.findViewById(R.id.tab_layout_fragments)).getTabAt(3).select();
        runServices(ConversationIntentService.class);
        await(() -> rows(main).contains("(3)"));
        ((RecyclerView) main.findViewById(R.id.conversations_recycler_view)).getChildAt(1).performClick();
        // Only the opened conversation's unread count goes to zero.
        awaitEquals("Infantil 3 A|Professor Carlos|" + date("301") + "(1)\n1º Ano B|Professor Carlos|" + date("302") + "\n", () -> rows(main));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatMessagesActivity.class.getName(), open.getComponent().getClassName());

        // The main screen is paused so that the conversation screen is the one in front.
        mainScreen.pause();
        ActivityController<ChatMessagesActivity> chatScreen = open(ChatMessagesActivity.class, open);
        ChatMessagesActivity chat = chatScreen.get();
        await(() -> screen(chat).contains("O Pedro esqueceu o casaco."));
        assertTrue(screen(chat).contains("1º Ano B"));
        TextView input = chat.findViewById(R.id.talks_fragment_edit_text);
        chat.findViewById(R.id.talks_fragment_send_button).performClick();      // nothing typed: nothing sent
        input.setText("Vou buscar amanhã.");
        chat.findViewById(R.id.talks_fragment_send_button).performClick();
        await(() -> screen(chat).contains("Vou buscar amanhã.") && input.getText().length() == 0);
        // Only the typed text was sent, once, with the user's token and the conversation id.
        assertEquals(1, count("/api/conversa/enviar-mensagem/v1 "));
        assertTrue(server.requests.contains("/api/conversa/enviar-mensagem/v1 {\"token\":\"tok-maria-1\",\"mensagem\":\"Vou buscar amanhã.\",\"idConversa\":302}"));
        chatScreen.close();

        // Back on the list, the sync brings the conversation up with the message just sent.
        mainScreen.resume();
        runServices(ConversationIntentService.class);
        awaitEquals("1º Ano B|Vou buscar amanhã.|" + date("302") + "\nInfantil 3 A|Professor Carlos|" + date("301") + "(1)\n", () -> rows(main));
    }

    @Test
    public void scrollingToTheTopLoadsOlderPagesUntilAShortOne() throws Exception {
        // Twenty older messages, one a minute on the same morning, added to the first
        // conversation.
        for (int k = 0; k < 20; k++)
            server.data.getJSONArray("mensagensChat").put(new JSONObject().put("idMensagem", 100 + k).put("idConversa", 301)
                    .put("corpo", "Antiga " + k).put("data", String.format("2020-01-01T10:%02d:00", k)).put("_remetente", "carlos@escola.example"));
        login();
        ActivityController<ChatMessagesActivity> screen = chat(301);
        RecyclerView list = screen.get().findViewById(R.id.talks_fragment_recycler_view);
        // The first page holds 15 messages: the 2 seeded ones and "Antiga 7" to "Antiga 19". The
        // oldest shown is therefore at 10:07.
        await(() -> messages(screen.get()) != null && messages(screen.get()).getDataCount() == 15);
        list.scrollBy(0, -100000);
        // The older page brings "Antiga 0" to "Antiga 6", which is 7 messages, giving 22.
        await(() -> messages(screen.get()).getDataCount() == 22);
        list.scrollBy(0, -100000);
        // A busy wait of half a second gives a second page request the chance to appear, so the
        // count below can show that none was sent.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) await(() -> true);
        assertTrue(screen(screen.get()).contains("Antiga 0"));
        // One older page, asked from the oldest message shown; it held fewer than 15, so no more are asked for.
        String page = "/api/conversa/recuperar-mensagens/v1 {\"token\":\"tok-maria-1\",\"idConversa\":301,\"incluirAguardandoAprovacao\":\"N\",\"quantidade\":15,\"tipoPaginacao\":2";
        assertEquals(1, count(page + ",\"timestamp\":\"2020-01-01T10:07:00\"}"));
        assertEquals(1, count(page));
        screen.pause();
    }

    @Test
    public void messagesArrivedSinceTheLastVisitAreMarkedUnreadUntilTheUserLeaves() throws Exception {
        login();
        ActivityController<ChatMessagesActivity> first = chat(301);
        await(() -> messages(first.get()) != null && messages(first.get()).getDataCount() == 2);
        first.close();
        // Messages dated far in the future, so they sort after the ones already seen.
        for (int k = 0; k < 2; k++)
            server.data.getJSONArray("mensagensChat").put(new JSONObject().put("idMensagem", 50 + k).put("idConversa", 301)
                    .put("corpo", k == 0 ? "De nada" : "Até amanhã").put("data", "2999-01-01T10:0" + k + ":00").put("_remetente", "carlos@escola.example"));
        ActivityController<ChatMessagesActivity> again = chat(301);
        await(() -> screen(again.get()).contains("2 mensagens não lidas"));
        String shown = screen(again.get());
        assertTrue(shown, shown.indexOf("Pode sim") < shown.indexOf("2 mensagens não lidas") && shown.indexOf("2 mensagens não lidas") < shown.indexOf("De nada"));
        // Another conversation opened beside it and left again leaves this one's mark alone.
        ActivityController<ChatMessagesActivity> other = chat(302);
        await(() -> messages(other.get()) != null && messages(other.get()).getDataCount() == 1);
        other.pause();
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; ) await(() -> true);
        assertTrue(screen(again.get()).contains("2 mensagens não lidas"));
        again.pause();
        // After leaving, all five stored messages (2 + 2 + 1) have zero unread.
        assertEquals("0;0;0;0;0;", column(MessageTable.messagesUri, "naoLidas", "_id"));
    }

    @Test
    public void leavingAConversationEndsItsPolling() throws Exception {
        login();
        // Threads that already exist are noted, so that the polling timer started by the screen
        // can be picked out.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<ChatMessagesActivity> screen = chat(301);
        await(() -> messages(screen.get()) != null && messages(screen.get()).getDataCount() == 2);
        List<Thread> polling = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && t.getName().startsWith("Timer")) polling.add(t);
        assertEquals(1, polling.size());
        screen.close();
        // Waits up to five seconds for the timer thread to end after the screen closes.
        polling.get(0).join(5000);
        assertFalse(polling.get(0).isAlive());
    }

    @Test
    public void syncStoresTheUsersConversationsDropsClosedOnesAndReports() throws Exception {
        login();
        final List<String> status = new ArrayList<>();
        // Each sync reports one status string through a local broadcast. Success gives "0" and a
        // failed request gives "-1".
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { status.add(i.getStringExtra("ConversationIntentService.STATUS_REQUEST")); }
        }, new IntentFilter("ConversationIntentService.BROADCAST_ACTION"));
        Intent sync = new Intent(app, ConversationIntentService.class);
        Robolectric.buildIntentService(ConversationIntentService.class, sync).create().handleIntent();
        await(() -> status.size() == 1);
        assertEquals("301 " + MARIA + ";302 " + MARIA + ";", column(ConversationTable.conversationsUri, "_id,email_user", "_id"));

        // The conversation is marked inactive on the server, and the next sync drops it from the
        // local table.
        server.touch(conversation("302")).put("ativo", "N");
        Robolectric.buildIntentService(ConversationIntentService.class, sync).create().handleIntent();
        await(() -> status.size() == 2);
        // Exactly one recorded sync request carried a timestamp.
        assertEquals(1, count("/api/conversa/recuperar-conversas/v1 {\"token\":\"tok-maria-1\",\"timestamp\":"));
        assertEquals("301;", column(ConversationTable.conversationsUri, "_id", "_id"));

        // Requests now fail, so the third sync reports -1.
        System.setProperty("escola.server", "http://127.0.0.1:1");
        Robolectric.buildIntentService(ConversationIntentService.class, sync).create().handleIntent();
        await(() -> status.size() == 3);
        assertEquals("[0, 0, -1]", status.toString());
    }

    @Test
    public void chatTabFollowsTheChatPermission() throws Exception {
        JSONObject permissions = server.data.getJSONArray("usuarios").getJSONObject(0).getJSONObject("permissoes");
        permissions.put("permitidoConversa", "N");
        ActivityController<MainActivity> screen = open(MainActivity.class, login());
        // Without the chat permission, the fourth tab is Atendimento instead of Chat.
        awaitEquals("Notícias Pendências Agenda Atendimento Mais", () -> tabs(screen.get()));
        permissions.put("permitidoConversa", "S");
        // Resuming the screen starts the permission service, which updates the tabs.
        screen.pause().resume();
        runServices(PermissionIntentService.class);
        awaitEquals("Notícias Pendências Agenda Chat Mais", () -> tabs(screen.get()));
        permissions.put("permitidoConversa", "N");
        screen.pause().resume();
        runServices(PermissionIntentService.class);
        awaitEquals("Notícias Pendências Agenda Atendimento Mais", () -> tabs(screen.get()));

        // A failed fetch keeps the stored permission and asks again.
        permissions.put("permitidoConversa", "S");
        // The failed fetch runs twice, and the tabs keep the permission that was stored before.
        System.setProperty("escola.server", "http://127.0.0.1:1");
        screen.pause().resume();
        runServices(PermissionIntentService.class);
        runServices(PermissionIntentService.class);
        assertEquals("Notícias Pendências Agenda Atendimento Mais", tabs(screen.get()));
    }
}
