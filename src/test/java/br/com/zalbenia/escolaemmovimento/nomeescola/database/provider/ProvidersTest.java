/*
 * Exercises the app's content providers through the ContentResolver. The first test runs a generic
 * round of insert, bulk insert, query, update and delete on every table. The others cover the
 * feed's per-student reads with repeated inserts and the requisition join. Rows come from the
 * app's own contract classes, table classes and parsers, so a changed column, selection or sort
 * order in them shows up here.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.database.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import br.com.zalbenia.escolaemmovimento.nomeescola.database.feed.FeedContract;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.feed.FeedStudentContract;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.ConversationTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.MessageTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.AttendantTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.ClientTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.DeliverChannelTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequesterTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionCommentTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.database.table.requisition.RequisitionTable;
import br.com.zalbenia.escolaemmovimento.nomeescola.json.RequestParser;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.request.RequestView;
import br.com.zalbenia.escolaemmovimento.nomeescola.parser.MensagemParser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The providers of the manifest, through a ContentResolver, with the rows the app's table classes build. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Leaves the key column out when id is null, so an update row changes only the value column
     * and never the key.
     */
    private static ContentValues row(String key, Integer id, String column, String value) {
        ContentValues values = new ContentValues();
        if (id != null) values.put(key, id);
        values.put(column, value);
        return values;
    }

    /** The first column of the rows the query gives. */
    private List<String> read(Uri uri, String selection, String[] args, String order, String... projection) {
        List<String> out = new ArrayList<>();
        // Only column 0 is read, so the first projection entry decides what is returned. The
        // cursor is closed once the reading ends.
        try (Cursor c = resolver.query(uri, projection, selection, args, order)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /**
     * Every provider URI, used only to empty all tables before each test.
     */
    private static final Uri[] ALL = {FeedContract.FEED_URI, FeedStudentContract.FEED_STUDENT_URI, ConversationTable.conversationsUri,
            MessageTable.messagesUri, RequisitionTable.requisitionsUri, RequesterTable.requesterUri, AttendantTable.attendantUri,
            ClientTable.clientsUri, DeliverChannelTable.channelsUri, RequisitionCommentTable.commentsUri};

    @Before
    public void emptyTables() {
        for (Uri uri : ALL) resolver.delete(uri, null, null);   // the feed and chat helpers are singletons kept across tests
    }

    @Test
    public void everyProviderInsertsQueriesUpdatesAndDeletes() {   // the feed's own in feedRowsAreReadPerStudentAndOnceEach
        Object[][] tables = {
                {FeedStudentContract.FEED_STUDENT_URI, "feedStudent", "FEED_ID_STUDENT"},
                {ConversationTable.conversationsUri, "conversas", "nome"},
                {MessageTable.messagesUri, "mensagens", "corpo"},
                {RequisitionTable.requisitionsUri, "solicitacoes", "descricao"},
                {RequesterTable.requesterUri, "solicitante", "nome"},
                {AttendantTable.attendantUri, "atendente", "nome"},
                {ClientTable.clientsUri, "clientes", "nome"},
                {DeliverChannelTable.channelsUri, "canais", "nome"},
                {RequisitionCommentTable.commentsUri, "comentarios", "texto"}};
        for (Object[] t : tables) {
            Uri uri = (Uri) t[0];
            String table = (String) t[1], column = (String) t[2], qualified = table + "." + column;
            // feedStudent is a link table, so FEED_ID takes the place of _id and its insert Uri is
            // not checked.
            boolean link = table.equals("feedStudent");   // (FEED_ID, FEED_ID_STUDENT) key, no _id
            String key = link ? "FEED_ID" : "_id";
            // Trace for conversas: the insert gives {7:a}. The bulk insert writes (7,b) over 7 and
            // adds (8,c), leaving b and c. The update b to d gives {7:d, 8:c}, and deleting c
            // leaves {7:d}. For feedStudent the rows become (7,a), (7,b) and (8,c), so FEED_ID 7
            // reads a and b, and a is the one updated.
            Uri inserted = resolver.insert(uri, row(key, 7, column, "a"));
            if (!link) assertEquals(ContentUris.withAppendedId(uri, 7), inserted);
            // The count is 2 even though one of the rows replaces id 7, so bulkInsert counts rows
            // written, not rows added.
            assertEquals(2, resolver.bulkInsert(uri, new ContentValues[]{row(key, 7, column, "b"), row(key, 8, column, "c")}));
            if (link) assertEquals(Arrays.asList("a", "b"), read(uri, "FEED_ID = ?", new String[]{"7"}, qualified, qualified));
            else assertEquals(table, Arrays.asList("b", "c"), read(uri, null, null, table + "._id", qualified));   // 7 was updated

            // Exactly one row must match the value-column selection. The table name passed first
            // names the provider that failed.
            assertEquals(table, 1, resolver.update(uri, row(key, null, column, "d"), column + " = ?", new String[]{link ? "a" : "b"}));
            assertEquals(table, 1, resolver.delete(uri, column + " = ?", new String[]{"c"}));
            assertTrue(table, read(uri, null, null, null, qualified).contains("d"));
            // Every write must notify the table's own URI, and Robolectric's shadow resolver
            // records these notifications.
            assertTrue(table, shadowOf(resolver).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(uri)));
        }
    }

    @Test
    public void feedRowsAreReadPerStudentAndOnceEach() throws Exception {
        List<AppVersion> messages = new ArrayList<>();
        // Three messages: 1001 for student 101, 1002 for student 102 and 1003 for all users, each
        // newer than the one before.
        for (String json : new String[]{
                "{\"idMensagem\":1001,\"idAluno\":\"101\",\"tipo\":5,\"sumario\":\"Festa\",\"data\":\"2030-01-02T09:00:00\"}",
                "{\"idMensagem\":1002,\"idAluno\":\"102\",\"tipo\":18,\"sumario\":\"Feira\",\"data\":\"2030-01-03T09:00:00\"}",
                "{\"idMensagem\":1003,\"todosUsuarios\":\"S\",\"tipo\":5,\"sumario\":\"Inverno\",\"data\":\"2030-01-04T09:00:00\"}"})
            messages.add(MensagemParser.mensagemFromJson(new JSONObject(json)));
        // as TimelineServiceImpl caches a feed page; the next sync sends the same messages again
        assertEquals(3, resolver.bulkInsert(FeedContract.FEED_URI, FeedContract.toValuesArray(messages)));
        resolver.bulkInsert(FeedContract.FEED_URI, FeedContract.toValuesArray(messages));

        String forStudent = FeedContract.STUDENT_SELECTION + " AND " + FeedContract.TIPO_SELECTION;
        // Student 101 sees its own message and the all-users one, newest first: Inverno, then
        // Festa. The message for 102, Feira, is left out.
        assertEquals(Arrays.asList("Inverno", "Festa"), read(FeedContract.FEED_URI, forStudent, new String[]{"101"}, FeedContract.SORT_ORDER, "feed.sumario"));
        ContentValues link = new ContentValues();
        link.put("FEED_ID", 1001);
        link.put("FEED_ID_STUDENT", 102);
        // Linking 1001 to student 102 adds it to 102's feed without adding a second feed row.
        resolver.insert(FeedStudentContract.FEED_STUDENT_URI, link);
        // Student 102 now sees all three, again newest first.
        assertEquals(Arrays.asList("Inverno", "Feira", "Festa"), read(FeedContract.FEED_URI, forStudent, new String[]{"102"}, FeedContract.SORT_ORDER, "feed.sumario"));

        messages.get(0).setUnread(false);
        // Only the read flag is written, and it matches one feed row by _id.
        assertEquals(1, resolver.update(FeedContract.FEED_URI, FeedContract.toReadValues(messages.get(0)), "_id = ? ", new String[]{"1001"}));
        // The query gives two rows for the one message, because 1001 is read once per linked
        // student, 101 and 102, and both now show 0.
        assertEquals(Arrays.asList("0", "0"), read(FeedContract.FEED_URI, "feed._id = ?", new String[]{"1001"}, null, "feed.isUnread"));
        // Three, not six: the repeated bulk insert left one feed row per message.
        assertEquals(3, resolver.delete(FeedContract.FEED_URI, null, null));
        assertTrue(shadowOf(resolver).getNotifiedUris().stream().anyMatch(n -> n.uri.equals(FeedContract.FEED_URI)));
    }

    @Test
    public void requisitionsAreReadBackJoinedWithTheirRelatedRows() throws Exception {
        // Two requisitions. 601 is waiting and has a requester, a client and a channel with a
        // description, but no attendant. 602 is in attendance and has a requester and an
        // attendant, but no client and a channel without a description.
        List<RequestView> requests = RequestParser.parseRequests(new JSONObject("{\"status\":\"0\",\"solicitacoes\":["
                + "{\"id\":601,\"descricao\":\"Declaração\",\"status\":\"AGUARDANDO\",\"dataUltimaAlteracao\":\"2030-01-02 11:00:00\","
                + "\"solicitante\":{\"id\":1,\"nome\":\"Maria Souza\"},\"arquivado\":\"N\","
                + "\"cliente\":{\"id\":101,\"nome\":\"Ana Souza\",\"turma\":{\"id\":11,\"nome\":\"Infantil 3 A\"}},"
                + "\"canal\":{\"id\":401,\"nome\":\"Secretaria\",\"descricao\":\"Documentos\",\"tipo\":\"ATENDIMENTO\"}},"
                + "{\"id\":602,\"descricao\":\"Adaptação\",\"status\":\"EM_ATENDIMENTO\",\"dataUltimaAlteracao\":\"2030-01-01 09:10:00\","
                + "\"solicitante\":{\"id\":1,\"nome\":\"Maria Souza\"},\"atendente\":{\"id\":2,\"nome\":\"Carlos Lima\"},\"arquivado\":\"N\","
                + "\"canal\":{\"id\":403,\"nome\":\"Coordenação\"}}]}"));
        // as AttendanceRemoteService caches a requisition list
        resolver.bulkInsert(RequesterTable.requesterUri, RequesterTable.toValuesArray(requests));
        resolver.bulkInsert(AttendantTable.attendantUri, AttendantTable.toValuesArray(requests));
        resolver.bulkInsert(ClientTable.clientsUri, ClientTable.toValuesArray(requests));
        resolver.bulkInsert(DeliverChannelTable.channelsUri, DeliverChannelTable.toValuesArray(requests));
        // The requisition rows go in last, after the rows they refer to, as in the app's cache.
        resolver.bulkInsert(RequisitionTable.requisitionsUri, RequisitionTable.toValuesArray(requests));

        List<RequestView> back = new ArrayList<>();
        // archivedSelection with 0 keeps the unarchived rows, and both were sent with arquivado N.
        // sortOrder puts 601, the one changed more recently, before 602.
        try (Cursor c = resolver.query(RequisitionTable.requisitionsUri, RequisitionTable.projection,
                RequisitionTable.archivedSelection, new String[]{"0"}, RequisitionTable.sortOrder)) {
            while (c.moveToNext()) back.add(RequestParser.readRequest(c));
        }
        assertEquals(2, back.size());
        RequestView waiting = back.get(0), open = back.get(1);
        assertEquals(601, waiting.getId());
        assertEquals("Secretaria", waiting.getChannel().getName());
        assertEquals("Documentos", waiting.getChannel().getDescription());
        assertEquals("Maria Souza", waiting.getRequester().getName());
        assertEquals("Ana Souza", waiting.getClient().getName());
        // 601 has no attendant in the JSON, yet readRequest still gives back an attendant object,
        // with a null name.
        assertNull(waiting.getAttendant().getName());
        assertEquals("Carlos Lima", open.getAttendant().getName());
        assertEquals("Adaptação", open.getDescription());

        // Only the third pattern can match: "Secret" occurs only in 601's channel name, and none
        // of the sent texts contains x. The first projection column is the id, so read returns
        // "601".
        assertEquals(Arrays.asList("601"), read(RequisitionTable.requisitionsUri, RequisitionTable.searchSelection, new String[]{"%x%", "%x%", "%Secret%"}, null, RequisitionTable.projection));
        // idSelection picks one requisition by id, and the column is qualified with the
        // solicitacoes table so it is not confused with the _id columns of the joined tables.
        assertEquals(Arrays.asList("602"), read(RequisitionTable.requisitionsUri, RequisitionTable.idSelection, new String[]{"602"}, null, "solicitacoes._id"));
    }
}
