/*
 * Robolectric tests that log maria in against the test server and check the main screen's tab bar,
 * read as text through tabs(). Each test first edits maria's menus, permissions or pendencies in
 * server.data, then waits for the bar to match. The tests cover the order of tabs and the screen
 * each one opens, a chat permission that changes through PermissionIntentService, and badges
 * counted from rows put in through the ContentResolver. They also cover the services the screen
 * starts and reloads on resume, on push and while offline. count() and server.requests show
 * whether a fetch reached the server, because each request is logged as its path, a space, then
 * its body.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.main;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.Date;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.ConversationTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.calendar.events.CalendarEventsFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.chat.conversations.ConversationsFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.feeds.FeedFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.links.ExternalLinksFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.login.login.LoginActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.preferences.options.OptionsFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.ConversationIntentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.PermissionIntentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.RequisitionIntentService;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after login, its tabs from the server's menus, the badges and the refresh. */
public class MainActivityTest extends ServerTest {
    // Agenda, Notícias, Chat, a link menu opened in the app (a tab), then Pendências and Atendimento.
    static final String MENUS = "[{nome:Agenda,ordem:1,tipoItemCelular:AGENDA},{nome:Notícias,ordem:2,tipoItemCelular:FEED},"
            + "{nome:Conversas,ordem:3,tipoItemCelular:CHAT},{nome:Boletim,ordem:4,tipoItemCelular:BOLETIM,abrirNavegadorMobile:N,"
            + "links:[{url:'https://portal.example/b?a=101',descricao:Ana,idAluno:'101'},{url:'https://portal.example/b?a=102',descricao:Pedro,idAluno:'102'}]},"
            + "{nome:Pendências,ordem:5,tipoItemCelular:PENDENCIAS},{nome:Atendimento,ordem:6,tipoItemCelular:ATENDIMENTO}]";

    /**
     * Returns the stored JSON object itself, so a put on the result changes what the server
     * answers from then on; tests do it before login, or before a refresh they then trigger.
     */
    JSONObject maria() throws Exception {
        return server.data.getJSONArray("usuarios").getJSONObject(0);
    }

    /** The tab bar as shown: each label, with its badge in brackets when shown. */
    public static String tabs(MainActivity main) {
        TabLayout bar = main.findViewById(R.id.tab_layout_fragments);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < bar.getTabCount(); i++) {
            View tab = bar.getTabAt(i).getCustomView();
            out.append(i > 0 ? " " : "").append(((TextView) tab.findViewById(R.id.custom_tab_label)).getText());
            if (tab.findViewById(R.id.right_drawer_badge_rl).getVisibility() == View.VISIBLE)
                out.append('(').append(((TextView) tab.findViewById(R.id.right_drawer_badge)).getText()).append(')');
        }
        return out.toString();
    }

    /**
     * Counts logged requests to one path. It matches path plus a space so that a longer path with
     * the same start is not counted, and it loops over an array copy rather than the live list.
     */
    int count(String path) {
        int n = 0;
        for (String r : server.requests.toArray(new String[0])) if (r.startsWith(path + " ")) n++;
        return n;
    }

    @Test
    public void tabsComeFromTheServerMenusAndEachShowsItsScreen() throws Exception {
        // The two menus past the fourth slot, Pendências and Atendimento, go into Mais, so their
        // badges add up there as Mais(2) rather than showing a Pendências tab. The CHAT menu named
        // Conversas still shows as "Chat".
        maria().put("menus", new JSONArray(MENUS));
        MainActivity main = loginMain("maria", "senha123").get();
        awaitEquals("Agenda Notícias Chat Boletim Mais(2)", () -> tabs(main));
        TabLayout bar = main.findViewById(R.id.tab_layout_fragments);
        ViewPager pager = main.findViewById(R.id.view_pager_fragments);
        Class<?>[] screens = {CalendarEventsFragment.class, FeedFragment.class, ConversationsFragment.class, ExternalLinksFragment.class, OptionsFragment.class};
        String[] titles = {"Agenda", "Notícias", "Chat", "Boletim", "Mais"};
        // Goes from the last tab down to the first, so every select() moves the pager, including
        // the final one back to tab 0, which is already current when the screen opens.
        for (int i = screens.length - 1; i >= 0; i--) {
            bar.getTabAt(i).select();
            await(() -> true);
            // The fragment is taken from the adapter at the pager's current item, so the
            // assertions check what the pager shows and not only which tab is selected.
            Fragment shown = ((TabPagerAdapter) pager.getAdapter()).getFragmentAt(pager.getCurrentItem());
            assertEquals(i, pager.getCurrentItem());
            assertEquals(screens[i], shown.getClass());
            assertEquals(titles[i], main.getTitle().toString());
            assertEquals(true, shown.getView().isShown());
        }
    }

    @Test
    public void aMenuItemTappedBeforeThePagerMadeItsPageIsIgnored() throws Exception {
        Intent open = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "maria", "senha123");
        // The screen is created, started and resumed but never made visible, so the pager has an
        // adapter before it has made any page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).create().start().resume().get();   // not drawn yet
        ViewPager pager = main.findViewById(R.id.view_pager_fragments);
        await(() -> pager.getAdapter() != null);
        // Page 0 is still null here, and the filter menu item must return false, meaning not
        // handled, instead of reaching a fragment that does not exist.
        assertNull(((TabPagerAdapter) pager.getAdapter()).getFragmentAt(0));
        assertFalse(shadowOf(main).clickMenuItem(R.id.action_filter_students));
    }

    @Test
    public void chatTabFollowsThePermissionsTheServiceBringsBack() throws Exception {
        // With permitidoConversa N there is no Chat tab, so Pendências moves up into a tab slot
        // with its badge of 2, and Mais keeps only Atendimento, which has no badge.
        maria().put("menus", new JSONArray(MENUS)).getJSONObject("permissoes").put("permitidoConversa", "N");
        MainActivity main = loginMain("maria", "senha123").get();
        awaitEquals("Agenda Notícias Boletim Pendências(2) Mais", () -> tabs(main));
        // Changed only on the server: nothing on screen changes until the permission service runs.
        maria().getJSONObject("permissoes").put("permitidoConversa", "S");
        Intent started;
        while (!(started = shadowOf(main).getNextStartedService()).getComponent().getClassName().equals(PermissionIntentService.class.getName())) ;
        // Runs that service's work at once with the intent the screen built. The new S permission
        // brings Chat back, and Pendências is pushed back into Mais with its badge.
        Robolectric.buildIntentService(PermissionIntentService.class, started).create().handleIntent();
        awaitEquals("Agenda Notícias Chat Boletim Mais(2)", () -> tabs(main));
    }

    /** A link menu first: the tab slots run past the fourth menu, and the spare slot takes the next menu, not a tab again. */
    @Test
    public void withoutChatALeadingLinkMenuLeavesTheSpareTabToTheNextMenu() throws Exception {
        // Sobre has ordem 0, so it comes before every other menu, yet the expected bar is the same
        // as without it: it does not take the slot that Pendências fills.
        maria().put("menus", new JSONArray(MENUS).put(new JSONObject("{nome:Sobre,ordem:0,tipoItemCelular:OUTROS,links:[{url:'https://escola.example/sobre',descricao:Sobre}]}")))
                .getJSONObject("permissoes").put("permitidoConversa", "N");
        MainActivity main = loginMain("maria", "senha123").get();
        awaitEquals("Agenda Notícias Boletim Pendências(2) Mais", () -> tabs(main));
    }

    @Test
    public void aUserWithNoMenusAndChatAllowedGetsTheScreenWithNoTabs() throws Exception {
        maria().put("menus", new JSONArray());
        MainActivity main = loginMain("maria", "senha123").get();
        boolean[] loaded = {false};
        // Judging by the comment, this callback is queued behind the loads the screen starts
        // itself, so once it has run the bar is final and must still be empty.
        main.getMenuService().getMenus(false, true, menus -> loaded[0] = true);   // runs after the screen's own stored loads
        await(() -> loaded[0]);
        assertEquals("", tabs(main));
    }

    @Test
    public void badgesCountTheStoredUnreadConversationsAndRequisitions() throws Exception {
        MainActivity main = loginMain("maria", "senha123").get();
        // No menus override here, so the bar is built from maria's default menus on the server.
        awaitEquals("Notícias Pendências(2) Agenda Chat Mais", () -> tabs(main));
        // Rows 1 and 2 belong to maria (2+3 = 5 unread). Carlos's 4 are not counted, so the Chat
        // badge becomes 5.
        Object[][] conversations = {{1, "maria@familia.example", 2}, {2, "maria@familia.example", 3}, {3, "carlos@escola.example", 4}};
        for (Object[] c : conversations) {
            ContentValues row = new ContentValues();
            row.put("_id", (Integer) c[0]);
            row.put("email_user", (String) c[1]);
            row.put("totalMensagensNaoLidas", (Integer) c[2]);
            main.getContentResolver().insert(ConversationTable.conversationsUri, row);
        }
        // Only rows 1 and 2 are neither archived nor read. Row 3 is archived and row 4 is read, so
        // 2 counts toward the Atendimento item in Mais.
        int[][] requisitions = {{1, 0, 1}, {2, 0, 1}, {3, 1, 1}, {4, 0, 0}}; // _id, archived, unread
        for (int[] r : requisitions) {
            ContentValues row = new ContentValues();
            row.put("_id", r[0]);
            row.put("arquivado", r[1]);
            row.put("naoVisualizado", r[2]);
            main.getContentResolver().insert(RequisitionTable.requisitionsUri, row);
        }
        // Atendimento and Boletim are in the options list: "Mais" sums their badges.
        awaitEquals("Notícias Pendências(2) Agenda Chat(5) Mais(2)", () -> tabs(main));
    }

    @Test
    public void theScreenStartsThePeriodicSyncOfConversationsAndRequisitions() throws Exception {
        MainActivity main = loginMain("maria", "senha123").get();
        Set<String> started = new HashSet<>();
        // The started services are drained on every poll into one set, because the two services
        // may show up in different polls and in either order.
        await(() -> {
            for (Intent i; (i = shadowOf(main).getNextStartedService()) != null; ) started.add(i.getComponent().getClassName());
            return started.contains(ConversationIntentService.class.getName()) && started.contains(RequisitionIntentService.class.getName());
        });
    }

    @Test
    public void resumeAndChatPushRefreshTheScreenWhileOfflineResumeWarns() throws Exception {
        ActivityController<MainActivity> screen = loginMain("maria", "senha123");
        MainActivity main = screen.get();
        awaitEquals("Notícias Pendências(2) Agenda Chat Mais", () -> tabs(main));
        // The server gets fewer menus and one more pendency: a resume fetches them, the next one shows the menus.
        maria().put("menus", new JSONArray("[{nome:N,ordem:1,tipoItemCelular:FEED},{nome:A,ordem:2,tipoItemCelular:AGENDA},{nome:At,ordem:3,tipoItemCelular:ATENDIMENTO}]"));
        // One minute ahead, so this pendency is newer than any time the app last synced. It
        // expires at the end of the current year.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000));
        server.data.getJSONArray("pendencias").put(new JSONObject().put("idPendencia", 3).put("_usuario", "maria@familia.example")
                .put("idMensagem", 1003).put("timestamp", now).put("dataExpiracaoPendencia", now.substring(0, 4) + "-12-31T23:59:00"));
        int menus = count("/api/menu/RecuperarMenusPorUsuario");
        // The first resume fetches the new pendency (3 now) and the new menus, but the bar still
        // shows the menus that were stored before.
        screen.pause().resume();
        awaitEquals("Notícias Pendências(3) Agenda Chat Mais", () -> tabs(main));
        await(() -> count("/api/menu/RecuperarMenusPorUsuario") == menus + 1);
        AppDataManager store = AppDataManager.getInstance(main);   // the answer is stored before the next resume reads it
        // Waits until the fetched menus are stored, so that the second resume is sure to read the
        // new list.
        await(() -> store.getString(store.resolveUserKey(PreferenceKeys.MENUS_PREFS), PreferenceKeys.MENUS_KEY).contains("\"At\""));
        screen.pause().resume();
        // The server named these menus N, A and At, yet the tabs read Notícias, Agenda and
        // Atendimento: a tab's label comes from its menu type.
        awaitEquals("Notícias Agenda Atendimento Mais", () -> tabs(main));
        // A push of new chat messages for a student reloads; one without a student does not.
        String[] reloaded = {"/api/Agenda/Pendencias/v2", "/api/menu/RecuperarMenusPorUsuario"};
        int before = server.requests.size();
        // A push with no student id must leave the request count unchanged.
        main.sendBroadcast(new Intent("ACTION_PUSH"));
        await(() -> true);
        assertEquals(before, server.requests.size());
        main.sendBroadcast(new Intent("ACTION_PUSH").putExtra("ID_ALUNO_NOVAS_MENSAGENS_CHAT", "101"));
        // Only requests made after the push are searched, so the earlier fetches of the same paths
        // do not count.
        for (String path : reloaded) await(() -> server.requests.subList(before, server.requests.size()).toString().contains(path + " "));
        // Offline, a resume asks for a connection and fetches nothing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        int online = server.requests.size();
        screen.pause().resume();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.dialog_message_no_connection),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Neither path may appear among the requests made since going offline.
        for (String path : reloaded) assertEquals(false, server.requests.subList(online, server.requests.size()).toString().contains(path + " "));
    }
}
