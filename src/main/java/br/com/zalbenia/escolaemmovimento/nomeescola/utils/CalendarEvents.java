/*
 * Reads, updates and inserts events in the device calendar through the CalendarContract Events
 * table. Each method builds a content URI and values, then hands them to a new WeakQueryHandler
 * together with the caller's listener. The methods return nothing, so results reach the caller
 * only through that listener. Every request uses token 0 and a null cookie.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract.Events;

import br.com.zalbenia.escolaemmovimento.nomeescola.utils.components.WeakQueryHandler;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarEvents {

    public static void findEventById(long eventId, ContentResolver cr, WeakQueryHandler.QueryListener findEventQueryListener) {
        // Only _ID is requested, so the query can show whether an event with eventId exists but
        // returns no other field.
        String[] proj = new String[]{
                Events._ID};

        Uri eventUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);

        WeakQueryHandler handler = new WeakQueryHandler(cr, findEventQueryListener);
        handler.startQuery(0, null, eventUri, proj, null, null, null);
    }

    public static void updateEvent(Calendar beginTime, Calendar endTime, String title, String description, String local, long eventId, ContentResolver cr, WeakQueryHandler.UpdateListener updateEventListener) {
        ContentValues values = new ContentValues();
        // Start and end are stored as epoch milliseconds taken from the Calendar objects. The
        // calendar id and event time zone are not touched, so the existing row keeps them.
        values.put(Events.DTSTART, beginTime.getTimeInMillis()); // melhorar data
        values.put(Events.DTEND, endTime.getTimeInMillis());
        values.put(Events.TITLE, title);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.EVENT_LOCATION, local);

        Uri updateUri = ContentUris.withAppendedId(Events.CONTENT_URI, eventId);
        WeakQueryHandler handler = new WeakQueryHandler(cr, updateEventListener);
        handler.startUpdate(0, null, updateUri, values, null, null);
    }


    public static void insertEvent(Calendar beginTime, Calendar endTime, String title, String description, String local, ContentResolver cr, WeakQueryHandler.InsertListener createEventListener) {
        ContentValues values = new ContentValues();
        values.put(Events.DTSTART, beginTime.getTimeInMillis()); // melhorar data
        values.put(Events.DTEND, endTime.getTimeInMillis());
        values.put(Events.TITLE, title);
        values.put(Events.DESCRIPTION, description);
        values.put(Events.EVENT_LOCATION, local);
        // Calendar inserts need a calendar id and an event time zone; the id here is fixed at 1
        // and the zone is the device default.
        values.put(Events.CALENDAR_ID, 1);
        values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        WeakQueryHandler handler = new WeakQueryHandler(cr, createEventListener);
        handler.startInsert(0, null, Events.CONTENT_URI, values);
    }

}
