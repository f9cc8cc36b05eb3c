/*
 * Robolectric tests of the Pendências tab. pendency() adds maria's pendencies to server.data,
 * openTab() logs in and selects the tab, and badge(), rows() and tapRow() read or act on what is
 * shown. Answered items come from AppDataManager.addPendency with ANSWERED_PENDENCY_KEY, or from a
 * real answer sent through DetailActivity. Tapping a row starts DetailActivity with the item's
 * JSON in an extra. Refreshes go through tab.onRefresh(), and the request log shows what each pull
 * sent.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.modules.pendency;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import br.com.zalbenia.escolaemmovimento.nomeescola.ServerTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.FeedTest;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.feed.details.DetailActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.main.MainActivity;
import br.com.zalbenia.escolaemmovimento.nomeescola.modules.pendency.pendencies.PendenciesFragment;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.EventParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.MensagemParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;
import br.com.zalbenia.escolaemmovimento.nomeescola.storage.AppDataManager;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PENDENCIAS tab of the main screen, filled from Agenda/Pendencias/v2. */
public class PendenciesTest extends ServerTest {
    /**
     * Set by openTab(); badge() and tapRow() read it, so openTab() must run first.
     */
    private MainActivity main;

    private static String day(int days) {
        // Shifts now by whole days in milliseconds. The long literal keeps days times 86400000
        // from overflowing an int, and Locale.ROOT keeps the digits ASCII, e.g. day(-1) is exactly
        // 24 hours ago.
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** A pendency of maria's on the server, last changed a day ago. */
    private JSONObject pendency(int id, String key, int item, int expiresInDays) throws Exception {
        // The key picks the kind of item (idMensagem or idEvento). A negative expiresInDays gives
        // a pendency that has already expired.
        JSONObject p = new JSONObject().put("idPendencia", id).put("_usuario", "maria@familia.example").put(key, item)
                .put("timestamp", day(-1)).put("dataExpiracaoPendencia", day(expiresInDays));
        server.data.getJSONArray("pendencias").put(p);
        return p;
    }

    /** Logs maria in through the login screen, opens the main screen and its PENDENCIAS tab (the second). */
    private PendenciesFragment openTab() throws Exception {
        main = loginMain("maria", "senha123").get();
        // Waits until the pendencies were requested and the badge shows, so the tab has its data
        // before it is opened.
        await(() -> server.requests.toString().contains("Pendencias/v2") && !badge().isEmpty());
        ((TabLayout) main.findViewById(R.id.tab_layout_fragments)).getTabAt(1).select();
        await(() -> true);
        // The fragment is found through the fragment manager, not the tab, and the test fails if
        // none was made.
        for (Object f : main.getSupportFragmentManager().getFragments())
            if (f instanceof PendenciesFragment) return (PendenciesFragment) f;
        throw new AssertionError("no pendencies tab");
    }

    private String badge() {
        // Gives "" when the tab has no custom view yet or the badge is hidden, so it can be polled
        // while the bar is still being built.
        View tab = ((TabLayout) main.findViewById(R.id.tab_layout_fragments)).getTabAt(1).getCustomView();
        return tab == null || tab.findViewById(R.id.right_drawer_badge_rl).getVisibility() != View.VISIBLE ? ""
                : ((TextView) tab.findViewById(R.id.right_drawer_badge)).getText().toString();
    }

    /** The summaries of the rows shown, top to bottom (the empty view shows none). */
    private static List<String> rows(PendenciesFragment tab) {
        ListView list = tab.getView().findViewById(R.id.pendencies_list_view);
        List<String> out = new ArrayList<>();
        // A hidden list means the empty view is shown, so no rows are given.
        if (!list.isShown()) return out;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView summary = list.getChildAt(i).findViewById(R.id.feed_list_item_summary);
            // Only attached children are read, and children without a summary view, such as the
            // header, are skipped.
            if (summary != null) out.add(summary.getText().toString());
        }
        return out;
    }

    private Intent tapRow(PendenciesFragment tab, int row) {
        ListView list = tab.getView().findViewById(R.id.pendencies_list_view);
        // Row indexes skip the header, so list position row+1 is clicked; the started intent is
        // returned.
        list.performItemClick(list.getChildAt(row + 1), row + 1, 0);    // position 0 is the loading header
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void tabListsUnansweredAndAnsweredPendenciesAndOpensTheirDetails() throws Exception {
        pendency(3, "idMensagem", 1003, 3);
        // The expired event is not listed. The new message raises the badge from the 2 the server
        // already holds to 3.
        pendency(4, "idEvento", 501, -1);                       // expired yesterday: left out
        PendenciesFragment tab = openTab();

        assertEquals("3", badge());
        assertEquals(Arrays.asList("Passeio ao zoológico", "Horário de inverno", "Festa junina"), rows(tab));
        // The first pull sends the token only, with no timestamp.
        assertTrue(server.requests.toString().contains("/api/Agenda/Pendencias/v2 {\"token\":\"tok-maria-1\"}"));

        // What the message and event detail screens store when the user answers.
        AppDataManager store = AppDataManager.getInstance(main);
        store.addPendency(MensagemParser.mensagemFromJson(new JSONObject("{\"idMensagem\":\"1002\",\"tipo\":18,\"sumario\":\"Feira de ciências\",\"data\":\"" + day(-3) + "\"}")), PreferenceKeys.ANSWERED_PENDENCY_KEY);
        store.addPendency(EventParser.parseEvent(new JSONObject("{\"idEvento\":\"503\",\"titulo\":\"Comprar material\",\"dataInicial\":\"" + day(2) + "\"}")), PreferenceKeys.ANSWERED_PENDENCY_KEY);
        tab.getView().findViewById(R.id.filter_button_answered).performClick();
        await(() -> true);
        // Both stored answers appear under the answered filter.
        assertEquals(2, rows(tab).size());
        assertTrue(rows(tab).contains("Feira de ciências"));

        tab.getView().findViewById(R.id.filter_button_unanswered).performClick();
        await(() -> true);
        // Row 0 is event 502 and row 1 is message 1003, each opened with its own extra.
        Intent event = tapRow(tab, 0);
        assertEquals(DetailActivity.class.getName(), event.getComponent().getClassName());
        assertTrue(event.getStringExtra("EXTRAS_JSON_EVENT").contains("\"idEvento\":\"502\""));
        Intent message = tapRow(tab, 1);
        assertTrue(message.getStringExtra("EXTRAS_JSON_FEED_ENTRY").contains("\"idMensagem\":\"1003\""));
    }

    @Test
    public void anInvitationWithNoStartDateIsListedAfterTheDatedOnes() throws Exception {
        // Event 502 with no start date moves from first to last in the list.
        server.find("eventos", "idEvento", "502").remove("dataInicial");
        pendency(3, "idMensagem", 1003, 3);
        assertEquals(Arrays.asList("Horário de inverno", "Festa junina", "Passeio ao zoológico"), rows(openTab()));
    }

    @Test
    public void anAnsweredPendencyLeavesTheUnansweredListAtTheNextSync() throws Exception {
        // A response from maria on the message's server record is enough to mark it answered.
        server.find("mensagens", "idMensagem", "1003").put("_respostas", new JSONObject().put("maria@familia.example", "EC"));
        pendency(3, "idMensagem", 1003, 3);                     // answered on the server already: not listed
        PendenciesFragment tab = openTab();
        // Only the two server pendencies remain unanswered.
        assertEquals("2", badge());
        assertEquals(Arrays.asList("Passeio ao zoológico", "Festa junina"), rows(tab));

        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, tapRow(tab, 1)).setup().get();
        // Opens row 1 and answers yes; after a refresh that invitation moves from the unanswered
        // list to the answered one, and the badge drops to 1.
        detail.findViewById(R.id.confirm_button_yes).performClick();   // "Vou"
        FeedTest.awaitDialog("Resposta enviada");
        tab.onRefresh();
        await(() -> "1".equals(badge()));
        assertEquals(Arrays.asList("Passeio ao zoológico"), rows(tab));
        tab.getView().findViewById(R.id.filter_button_answered).performClick();
        await(() -> true);
        assertEquals(Arrays.asList("Festa junina"), rows(tab));
    }

    @Test
    public void anInvitationWithNoEndDateCanBeAnsweredBeforeItStarts() throws Exception {
        PendenciesFragment tab = openTab();
        // A stored invitation with a start date two days ahead and no end date.
        AppDataManager.getInstance(main).addPendency(EventParser.parseEvent(new JSONObject("{\"idEvento\":\"501\",\"titulo\":\"Reunião de pais\","
                + "\"isConvidado\":\"S\",\"dataInicial\":\"" + day(2) + "\"}")), PreferenceKeys.ANSWERED_PENDENCY_KEY);
        tab.getView().findViewById(R.id.filter_button_answered).performClick();
        await(() -> true);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, tapRow(tab, 0)).setup().get();
        detail.findViewById(R.id.confirm_button_yes).performClick();   // "Vou"
        FeedTest.awaitDialog("Resposta enviada");
        // Calendar permissions are granted only after answering, just before the add-to-calendar
        // tap needs them.
        shadowOf(main.getApplication()).grantPermissions("android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR");
        detail.findViewById(R.id.action_bar_button_add_to_calendar).performClick();
        await(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitEquals("Evento adicionado à agenda", ShadowToast::getTextOfLatestToast);
    }

    @Test
    public void pullSendsTheLastSyncDropsClosedOnesAndKeepsTheListOnError() throws Exception {
        PendenciesFragment tab = openTab();
        assertEquals("2", badge());
        String now = day(0);
        // The first server pendency is closed, one pendency is added and one older one is added,
        // so the badge stays 2 (2 − 1 + 1).
        server.data.getJSONArray("pendencias").getJSONObject(0).put("statusPendencia", "FINALIZADA").put("timestamp", now);
        pendency(3, "idMensagem", 1003, 3).put("timestamp", now);
        // Its timestamp is before the last sync, so the pull does not bring it back.
        pendency(4, "idEvento", 501, 1).put("timestamp", day(-3));   // older than the last sync: not sent again

        tab.onRefresh();                                          // the pull
        await(() -> "2".equals(badge()) && rows(tab).contains("Horário de inverno"));
        assertEquals(Arrays.asList("Passeio ao zoológico", "Horário de inverno"), rows(tab));
        String last = "";                                         // the last pull (the Agenda tab may ask for more meanwhile)
        for (String r : server.requests.toArray(new String[0])) if (r.startsWith("/api/Agenda/Pendencias/v2")) last = r;
        // Later pulls add the last sync time, a date starting with a four-digit year, after the
        // token.
        assertTrue(last, last.matches("/api/Agenda/Pendencias/v2 \\{\"token\":\"tok-maria-1\",\"timestamp\":\"\\d{4}-.*"));

        // A changed token makes the app's token stale. The pull then shows the expired-session
        // dialog and leaves the list as it was.
        server.data.getJSONArray("usuarios").getJSONObject(0).put("token", "tok-new");   // the session ended elsewhere
        tab.onRefresh();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(main.getString(R.string.error_message_expiration_token),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals(Arrays.asList("Passeio ao zoológico", "Horário de inverno"), rows(tab));
    }
}
