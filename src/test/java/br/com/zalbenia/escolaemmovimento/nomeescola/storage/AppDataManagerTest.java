/*
 * Robolectric tests of AppDataManager's storage in SharedPreferences: month calendars and the
 * pendency unread count kept per user, merging and upserting pendency lists, and the list of
 * created events. Before each test the static instance field is cleared by reflection, so
 * getInstance builds a fresh manager over the Robolectric application. The helpers build model
 * objects from JSON through the real parsers. logIn writes a login answer into the user-data
 * store, and the e-mail in that answer selects which per-user stores are read and written.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.storage;

import android.content.Context;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.RecordLists;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.EventParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.MensagemParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.PendenciaParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.session.PreferenceKeys;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppDataManagerTest {
    /**
     * Key of the unread pendency list; the merge tests write under it and then check that the
     * answered list is kept separate.
     */
    private static final String UNREAD = PreferenceKeys.UNREAD_PENDENCIES_KEY;
    private Context context;
    private AppDataManager data;

    @Before
    public void freshManager() throws Exception {
        Field instance = AppDataManager.class.getDeclaredField("instance");   // a singleton kept from an earlier test
        instance.setAccessible(true);
        // The field is static, so the target passed to set is null; the getInstance call below
        // then has to build a new manager.
        instance.set(null, null);
        context = RuntimeEnvironment.getApplication();
        data = AppDataManager.getInstance(context);
    }

    /** Stores a /api/login answer the way LoginServiceImpl does. */
    private void logIn(String email) {
        // Only the email field matters to these tests: the per-user preference file names are
        // built from it, as the first test checks with
        // br.com.escolaemmovimento.<email>.SHARED_CALENDAR_DATA.
        data.putString(PreferenceKeys.USER_DATA_PREFS, PreferenceKeys.USER_DATA_LIST_KEY,
                "{\"status\":\"0\",\"token\":\"tok\",\"nome\":\"N\",\"email\":\"" + email + "\"}");
    }

    private static SchoolPeriod event(String id) throws Exception {
        // Every field is filled so that the month round trip in the first test can be checked
        // field by field.
        return EventParser.parseEvent(new JSONObject("{\"idEvento\":\"" + id + "\",\"titulo\":\"Reunião " + id + "\","
                + "\"descricao\":\"Pauta\",\"resposta\":\"S\",\"local\":\"Sala\",\"corEvento\":\"#1E88E5\",\"diaTodo\":\"S\","
                + "\"isConvidado\":\"S\",\"dataInicial\":\"2030-05-10T19:00:00\",\"dataFinal\":\"2030-05-10T21:00:00\"}"));
    }

    private static AppVersion message(String id, String summary) throws Exception {
        // The parsed item is an AppVersion, and the upsert test reads its summary back.
        return MensagemParser.mensagemFromJson(new JSONObject("{\"idMensagem\":\"" + id + "\",\"tipo\":5,\"sumario\":\"" + summary + "\"}"));
    }

    /** A pendency as the server sends it: changed in the past, expiring in the future (kept by mergePendencies). */
    private static DailyRecord pendency(String kind, String item, String status) throws Exception {
        // kind is the JSON key that holds the item (mensagem or convite) and item is its raw JSON;
        // the merge test shows that mensagem yields an AppVersion item and convite a SchoolPeriod.
        // Every pendency gets idPendencia 1, so entries are told apart by their item's id and
        // type.
        return PendenciaParser.pendenciaFromJson(new JSONObject("{\"idPendencia\":\"1\",\"statusPendencia\":\"" + status
                + "\",\"timestamp\":\"2020-01-01T00:00:00\",\"dataExpiracaoPendencia\":\"2099-01-01T00:00:00\",\"" + kind + "\":" + item + "}"));
    }

    /**
     * Minimal item bodies for pendency(): a message gets its id and tipo, an invitation only its
     * id.
     */
    private static String msg(String id) {
        return "{\"idMensagem\":\"" + id + "\",\"tipo\":5}";
    }

    private static String evt(String id) {
        return "{\"idEvento\":\"" + id + "\"}";
    }

    @Test
    public void perUserStoresFollowTheStoredUsersEmail() throws Exception {
        logIn("maria@familia.example");
        RecordLists month = new RecordLists();
        month.setMyEvents(new ArrayList<>(Arrays.asList(event("501"))));
        // Saved under month 4 of 2030 although the event is dated 2030-05-10, because the key uses
        // the numbers passed in; loadMonth(2030, 5) below therefore finds nothing.
        data.saveMonth(month, 2030, 4);
        data.savePendencyUnreadCount(3);
        assertTrue(context.getSharedPreferences("br.com.escolaemmovimento.maria@familia.example.SHARED_CALENDAR_DATA",
                Context.MODE_PRIVATE).contains("SHARED_CALENDAR_KEY.4.2030"));

        SchoolPeriod back = data.loadMonth(2030, 4).getMyEvents().get(0);
        assertEquals("Reunião 501", back.getTitle());
        assertEquals("Pauta", back.getDescription());
        assertEquals("S", back.getAnswer());
        assertEquals("Sala", back.getLocation());
        assertEquals("#1E88E5", back.getColor());
        assertTrue(back.isAllDay());
        assertTrue(back.isInvited());
        // Comparing with a freshly parsed copy checks that the end date survives being stored and
        // read back.
        assertEquals(event("501").getEndDate(), back.getEndDate());
        assertTrue(data.loadMonth(2030, 5).getMyEvents().isEmpty());

        // Saved while maria is logged in; reading it back after the switch to carlos shows that
        // this store is not per user.
        data.saveRegistrationConfig("{\"status\":\"0\",\"cadastroExternoHabilitado\":\"N\",\"idiomaCliente\":\"pt\"}");
        logIn("carlos@escola.example");
        // Changing the stored e-mail changes the files used: carlos sees no events and the default
        // unread count of 0.
        assertTrue(data.loadMonth(2030, 4).getMyEvents().isEmpty());
        assertEquals(0, data.getPendencyUnreadCount());
        assertFalse(data.loadRegistrationConfig().isRegistrationEnabled());     // the registration config is shared by all users

        // Logging maria in again reads her files back, untouched by carlos's session.
        logIn("maria@familia.example");
        assertEquals("501", data.loadMonth(2030, 4).getMyEvents().get(0).getId());
        assertEquals(3, data.getPendencyUnreadCount());
    }

    @Test
    public void mergeReplacesByIdAndTypeAndDropsClosedOnes() throws Exception {
        // Both pendencies are new, so both are stored and the returned count is 2.
        assertEquals(2, (int) data.mergePendencies(Arrays.asList(
                pendency("mensagem", msg("1001"), "ABERTA"), pendency("convite", evt("502"), "ABERTA")), UNREAD));

        // Trace: stored message 1001 is replaced in place, invitation 1001 is appended, stored
        // invitation 502 is removed by FINALIZADA, and invitation 503, never stored, is dropped by
        // EXCLUIDA. That leaves [message 1001, invitation 1001].
        int left = data.mergePendencies(Arrays.asList(
                pendency("mensagem", msg("1001"), "ENVIADA"),      // replaces the stored message
                pendency("convite", evt("1001"), "ABERTA"),        // same id, other type: added
                pendency("convite", evt("502"), "FINALIZADA"),
                pendency("convite", evt("503"), "EXCLUIDA")), UNREAD);
        assertEquals(2, left);
        // The order follows that trace: the replaced message keeps index 0 and the new invitation
        // comes after it.
        List<DailyRecord> stored = data.loadPendencies(UNREAD);
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).getItem() instanceof AppVersion);
        assertEquals("ENVIADA", stored.get(0).getStatus());
        assertTrue(stored.get(1).getItem() instanceof SchoolPeriod);
        assertEquals("1001", stored.get(1).getItem().getId());
        // The merge wrote only under UNREAD, so the answered list stays empty.
        assertTrue(data.loadPendencies(PreferenceKeys.ANSWERED_PENDENCY_KEY).isEmpty());
    }

    @Test
    public void answeredEntriesAreUpsertedAndRemovedById() throws Exception {
        String answered = PreferenceKeys.ANSWERED_PENDENCY_KEY;
        // The second add replaces the first by id and type and keeps its place, while the event
        // with the same id is a separate entry, so two remain.
        data.addPendency(message("1001", "Festa"), answered);
        data.addPendency(message("1001", "Festa junina"), answered);
        data.addPendency(event("1001"), answered);
        List<DailyRecord> stored = data.loadPendencies(answered);
        assertEquals(2, stored.size());
        assertEquals("Festa junina", ((AppVersion) stored.get(0).getItem()).getSummary());

        // Removal matches by id and type only: a message with an empty summary still removes
        // "Festa junina", and event 1001 stays.
        data.removePendency(message("1001", ""), answered);
        stored = data.loadPendencies(answered);
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).getItem() instanceof SchoolPeriod);
    }

    @Test
    public void createdEventsAreAddedFirstAndRemovedById() throws Exception {
        // Each add goes to the front, so adding 1, 2 and 3 reads back as 3, 2, 1.
        data.addCreatedEvent(event("1"));
        data.addCreatedEvent(event("2"));
        data.addCreatedEvent(event("3"));
        List<SchoolPeriod> created = data.getCreatedEvents();
        assertEquals(Arrays.asList("3", "2", "1"), Arrays.asList(created.get(0).getId(), created.get(1).getId(), created.get(2).getId()));
        // Removing by id leaves [3, 1], so the second element is 1.
        data.removeCreatedEvent(event("2"));
        created = data.getCreatedEvents();
        assertEquals(2, created.size());
        assertEquals("1", created.get(1).getId());
        data.removeCreatedEvent(event("3"));
        data.removeCreatedEvent(event("9"));                    // no such event: the one left stays
        assertEquals("1", data.getCreatedEvents().get(0).getId());
    }
}
