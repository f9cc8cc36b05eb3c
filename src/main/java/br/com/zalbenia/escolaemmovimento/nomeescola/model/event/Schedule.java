/*
 * Holds the fields of an agenda request as plain mutable state written through setters and read
 * back through getters. The only logic is in getEventTypes, which creates the list the first time
 * it is read.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.event;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Agenda request: a token, a time window and the event types. Start and end are independent,
 * and nothing checks that end follows start.
 */
public class Schedule {
    private String token;
    private Date start;
    private Date end;
    private List<AccessToken> eventTypes;
    /**
     * Stored and returned exactly as given. Nothing here derives it from start or end, or keeps it
     * in step with them.
     */
    private Timestamp timestamp;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    public void setEventTypes(List<AccessToken> eventTypes) {
        this.eventTypes = eventTypes;
    }

    public Date getStart() {
        return start;
    }

    public void setEnd(Date end) {
        this.end = end;
    }

    public Date getEnd() {
        return end;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public List<AccessToken> getEventTypes() {
        // Lazily creates and stores an empty list, so this getter never returns null, even after
        // setEventTypes(null). Items a caller adds to the returned list stay in this object.
        if (this.eventTypes == null) {
            this.eventTypes = new ArrayList<>();
        }
        return eventTypes;
    }
}
