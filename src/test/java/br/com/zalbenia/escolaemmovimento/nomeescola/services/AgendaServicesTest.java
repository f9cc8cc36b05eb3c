/*
 * Drives the agenda services against the server replacement: event types, the current month's
 * calendar, adding, editing and deleting one event, and uploading an event saved offline.
 * myEventIds turns a calendar fetch into a list of ids, so a test can check whether an event is
 * listed. form builds the payload that addEvent, editEvent and deleteEvent all take. Every test
 * logs in first because the services read the token from the returned profile. The offline test
 * calls maria() only for the stored login, since neither saveEvent nor the started service is
 * given a token.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.RecordLists;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.event.Schedule;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.ProfileInfo;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.AgendaServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.CalendarRemoteService;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.impl.EventServiceImpl;
import br.com.zalbenia.escolaemmovimento.nomeescola.services.intents.AddEventService;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Calendar, event types, event details, add / edit / delete and the offline upload service. */
public class AgendaServicesTest extends ServiceTest {
    /**
     * Computed once, when the class loads, from the default time zone. Locale.ROOT keeps the
     * digits plain ASCII, so the server comparisons with TODAY + "T10:00:00" match. A run that
     * crosses midnight still uses the earlier day.
     */
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Calendar.getInstance().getTime());

    /**
     * Fetches the calendar from the first to the last day of the current month and keeps only
     * getMyEvents. Because form always places events on TODAY, an event added in a test falls
     * inside this range. The MONTH value is passed to DateUtils zero-based, as Calendar gives it.
     */
    private List<String> myEventIds(Profile p, List<AccessToken> types) throws Exception {
        Calendar now = Calendar.getInstance();
        Schedule schedule = new Schedule();
        schedule.setToken(p.getToken());
        schedule.setEventTypes(types);
        schedule.setStart(DateUtils.firstDayOfMonthDate(now.get(Calendar.MONTH), now.get(Calendar.YEAR)));
        schedule.setEnd(DateUtils.lastDayOfMonthDate(now.get(Calendar.MONTH), now.get(Calendar.YEAR)));
        Got<RecordLists> got = new Got<>();
        // The same Got serves as the success listener and the error callback; got.get() blocks
        // until either one fires and throws if the error fired.
        new CalendarRemoteService(ctx).fetchCalendar(schedule, got, got);
        List<String> ids = new ArrayList<>();
        for (SchoolPeriod e : got.get().getMyEvents()) ids.add(e.getEventId());
        return ids;
    }

    /**
     * A null id makes the payload a new event; editing and deleting reuse the id the add returned.
     * The slot is always 10:00 to 11:00 on TODAY.
     */
    private static ProfileInfo form(String id, String title) {
        ProfileInfo info = new ProfileInfo();
        info.setEventId(id);
        info.setTitle(title);
        info.setTypeId("1");
        info.setAllDay(false);
        info.setDescription("Pauta: notas");
        info.setLocation("Sala 2");
        info.setStartDate(TODAY + " 10:00");
        info.setEndDate(TODAY + " 11:00");
        return info;
    }

    @Test
    public void eventTypesSayWhoMayCreate() throws Exception {
        Profile p = maria();
        Got<List<AccessToken>> got = new Got<>();
        new EventServiceImpl(ctx).fetchEventTypes(p.getToken(), got, got);
        // Three types come back; the first is not open for creation and the third is, so the flag
        // differs per type rather than per user.
        assertCount(3, got.get());
        assertEquals("Reunião", got.get().get(0).getName());
        assertEquals("#1E88E5", got.get().get(0).getColor());
        assertFalse(got.get().get(0).isCreationAllowed());
        assertTrue(got.get().get(2).isCreationAllowed());
    }

    @Test
    public void eventIsAddedEditedAndDeleted() throws Exception {
        Profile p = carlos();
        AgendaServiceImpl agenda = new AgendaServiceImpl(ctx);
        Got<SchoolPeriod> added = new Got<>();
        // The add returns the server-assigned id together with the color of type "1". The server
        // stores the start as TODAY + "T10:00:00", so "TODAY 10:00" from the form is reformatted
        // before it is sent.
        agenda.addEvent(p.getToken(), form(null, "Conselho de classe"), added, added);
        String id = added.get().getEventId();
        assertEquals("504", id);
        assertEquals("#1E88E5", added.get().getColor());
        assertEquals(TODAY + "T10:00:00", server.find("eventos", "idEvento", id).getString("dataInicial"));

        Got<List<AccessToken>> types = new Got<>();
        // The calendar request needs the list of event types, so the types are fetched before the
        // event is looked up in the month.
        new EventServiceImpl(ctx).fetchEventTypes(p.getToken(), types, types);
        assertTrue(myEventIds(p, types.get()).contains(id));

        Got<SchoolPeriod> edited = new Got<>();
        agenda.editEvent(p.getToken(), form(id, "Conselho adiado"), edited, edited);
        assertEquals("Conselho adiado", edited.get().getTitle());
        Got<SchoolPeriod> details = new Got<>();
        // Fetching the details separately shows the edit reached the server; the location is
        // checked to show that the untouched fields were kept.
        new EventServiceImpl(ctx).fetchEventDetails(p.getToken(), id, details, details);
        assertEquals("Conselho adiado", details.get().getTitle());
        assertEquals("Sala 2", details.get().getLocation());

        Got<SchoolPeriod> deleted = new Got<>();
        // Deletion also takes the whole form, not just the id; the returned event carries status
        // "1".
        agenda.deleteEvent(p.getToken(), form(id, "Conselho adiado"), deleted, deleted);
        assertEquals("1", deleted.get().getEventStatus());
        List<String> left = myEventIds(p, types.get());
        assertFalse(left.contains(id));
        // Event "501" already exists on the server; checking that it remains shows that the delete
        // removed only the event it was given.
        assertTrue(left.contains("501"));
    }

    @Test
    public void offlineEventIsUploadedByTheService() throws Exception {
        maria();
        SchoolPeriod event = new SchoolPeriod();
        // The event has only a local id and no server id; saveEvent stores it for the upload
        // service to send later.
        event.setId("local-1");
        event.setTypeId("3");
        event.setAllDay(true);
        event.setStartDate(DateUtils.parseDate(TODAY + " 00:00", "yyyy-MM-dd HH:mm"));
        event.setEndDate(DateUtils.parseDate(TODAY + " 23:59", "yyyy-MM-dd HH:mm"));
        event.setEventStatus("4");
        new AgendaServiceImpl(ctx).saveEvent(event);

        // A one-element array lets the anonymous receiver change a flag that the waiting lambda
        // can read.
        final boolean[] done = {false};
        // Registered on the context itself, not on LocalBroadcastManager, because the
        // updateCalendar action is watched there; its arrival marks the end of the upload.
        ctx.registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { done[0] = true; }
        }, new IntentFilter("com.escolaemmovimento.updateCalendar"));
        // Robolectric does not run a started service by itself, so the test creates it and calls
        // startCommand (flags 0, startId 1).
        Robolectric.buildService(AddEventService.class).create().startCommand(0, 1);
        await(() -> done[0]);
        String body = lastBody("/api/Agenda/AdicionarEvento");
        // The body is passed as the failure message. The all-day event has to be sent with type
        // "3" and a start of TODAY + "T00:00:00".
        assertTrue(body, body.contains("\"idTipoEvento\":\"3\"") && body.contains("\"dataInicial\":\"" + TODAY + "T00:00:00\""));
    }
}
