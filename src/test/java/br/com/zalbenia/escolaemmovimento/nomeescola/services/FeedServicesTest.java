/*
 * Drives the feed: a full timeline load and a load of newer items from the cursor, the attachment
 * list of a message, answering a message or an event (its status), and the pendency list. feed()
 * wraps fetchTimeline. TimelineServiceImpl keeps a first and a last cursor between calls, which is
 * why the cursor test reuses a single service instance. The answer tests read the status, write
 * it, and read it back, and the message test then checks that the pendency list reflects the
 * answer.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.DailyRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.ReportItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.MessageFileServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.PendencyServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.StatusServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.TimelineServiceImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Feed, attachments, answers (status) and pendencies. */
public class FeedServicesTest extends ServiceTest {

    /**
     * The term goes into loadType and the cursor into timestamp. The test uses 0 with an empty
     * cursor for the full load and 1 with the first cursor for newer items. fetchTimeline takes
     * the listeners before the request.
     */
    private List<AppVersion> feed(TimelineServiceImpl service, String token, int term, String cursor) throws Exception {
        ReportItem request = new ReportItem();
        request.setToken(token);
        request.setAppVersion("1.0");
        request.setTimestamp(cursor);
        request.setLoadType(term);
        Got<List<AppVersion>> got = new Got<>();
        service.fetchTimeline(got, got, request);
        return got.get();
    }

    /**
     * Reduces a result to its ids, so that the order can be compared as a single string such as
     * "[1003, 1002, 1001]".
     */
    private static List<String> ids(List<? extends SchoolRecord> items) {
        List<String> out = new ArrayList<>();
        for (SchoolRecord r : items) out.add(r.getId());
        return out;
    }

    @Test
    public void feedShowsTheUsersMessagesAndFollowsTheCursor() throws Exception {
        Profile p = maria();
        TimelineServiceImpl service = new TimelineServiceImpl(ctx);
        List<AppVersion> all = feed(service, p.getToken(), 0, "");
        // The full load lists the user's messages newest first.
        assertEquals("[1003, 1002, 1001]", ids(all).toString());
        assertEquals("Festa junina", all.get(2).getSummary());
        // After a full load, the first cursor is the date of the newest message and the last
        // cursor is the date of the oldest.
        assertEquals(server.find("mensagens", "idMensagem", "1003").getString("data"), service.getFirstCursor());
        assertEquals(server.find("mensagens", "idMensagem", "1001").getString("data"), service.getLastCursor());

        // Moving the change date of message 1002 past every other date and renaming it simulates
        // an edit made on the server.
        server.find("mensagens", "idMensagem", "1002").put("dataAlteracao", "2999-01-01T00:00:00").put("sumario", "Feira adiada");
        // Loading newer items from the first cursor returns only the edited message. The first
        // cursor then moves to its dataAlteracao, not to its data.
        List<AppVersion> newer = feed(service, p.getToken(), 1, service.getFirstCursor());
        assertEquals("[1002]", ids(newer).toString());
        assertEquals("Feira adiada", newer.get(0).getSummary());
        assertEquals("2999-01-01T00:00:00", service.getFirstCursor());
    }

    @Test
    public void attachmentsOfAMessage() throws Exception {
        Profile p = maria();
        Got<List<AttachmentItem>> got = new Got<>();
        // Attachments are fetched by token and message id; the second one is of type LINK rather
        // than a file.
        new MessageFileServiceImpl(ctx).fetchFileList(p.getToken(), "1001", got, got);
        assertCount(2, got.get());
        assertEquals("Convite", got.get().get(0).getDisplayName());
        assertEquals("https://files.example/convite-festa.pdf", got.get().get(0).getPath());
        assertEquals("LINK", got.get().get(1).getType());
    }

    @Test
    public void answerToAMessageIsItsStatusAndClosesThePendency() throws Exception {
        Profile p = maria();
        StatusServiceImpl status = new StatusServiceImpl(ctx);
        AppVersion message = new AppVersion();
        message.setId("1001");

        Got<String> before = new Got<>();
        // An unanswered message gives a null status; get() returns null here instead of failing,
        // because no error arrived.
        status.fetchItemStatus(p.getToken(), message, before, before);
        assertNull(before.get());

        message.setAnswer("S");
        Got<String> sent = new Got<>();
        // The answer travels on the item itself; the update reports "0".
        status.updateItemStatus(p.getToken(), message, sent, sent);
        assertEquals("0", sent.get());

        Got<String> after = new Got<>();
        status.fetchItemStatus(p.getToken(), message, after, after);
        assertEquals("S", after.get());

        Got<List<DailyRecord>> pendencies = new Got<>();
        // With a null second argument the whole pendency list comes back. The answered message
        // 1001 is first and FINALIZADA; another item is still ENVIADA.
        new PendencyServiceImpl(ctx).fetchPendencies(p.getToken(), null, pendencies, pendencies);
        assertCount(2, pendencies.get());
        assertEquals("FINALIZADA", pendencies.get().get(0).getStatus());
        assertEquals("1001", pendencies.get().get(0).getItem().getId());
        assertEquals("ENVIADA", pendencies.get().get(1).getStatus());
        assertEquals("Passeio ao zoológico", pendencies.get().get(1).getItem().getTitle());
    }

    @Test
    public void answerToAnEventIsItsStatus() throws Exception {
        Profile p = maria();
        StatusServiceImpl status = new StatusServiceImpl(ctx);
        SchoolPeriod event = new SchoolPeriod();
        event.setId("502");
        event.setAnswer("N");
        Got<String> sent = new Got<>();
        // The same StatusServiceImpl calls take a SchoolPeriod as well as an AppVersion, with the
        // answer "N" this time.
        status.updateItemStatus(p.getToken(), event, sent, sent);
        assertEquals("0", sent.get());
        Got<String> after = new Got<>();
        status.fetchItemStatus(p.getToken(), event, after, after);
        assertEquals("N", after.get());
    }
}
