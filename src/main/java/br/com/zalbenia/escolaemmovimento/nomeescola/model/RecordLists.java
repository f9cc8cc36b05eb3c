package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;

import java.util.ArrayList;
import java.util.List;

/**
 * Getters other than getEventsOrNull never return null: a missing list is replaced by a new
 * empty one and stored, so adding to the returned list changes this object. Setting null resets
 * that list to empty on the next get.
 */
public class RecordLists {
    private List<SchoolPeriod> myEvents;
    private List<SchoolPeriod> sharedEvents;

    public List<SchoolPeriod> getMyEvents() {
        if (myEvents == null) {
            this.myEvents = new ArrayList<SchoolPeriod>();
        }
        return myEvents;
    }

    public void setEvents(List<SchoolPeriod> events) {
        this.events = events;
    }

    public List<SchoolPeriod> getSharedEvents() {
        if (this.sharedEvents == null) {
            this.sharedEvents = new ArrayList<>();
        }
        return sharedEvents;
    }

    public void setSharedEvents(List<SchoolPeriod> sharedEvents) {
        this.sharedEvents = sharedEvents;
    }

    public List<SchoolPeriod> getEvents() {
        if (this.events == null) {
            this.events = new ArrayList<>();
        }
        return events;
    }

    private List<SchoolPeriod> events;

    public void setMyEvents(List<SchoolPeriod> myEvents) {
        this.myEvents = myEvents;
    }

    public List<SchoolPeriod> getEventsOrNull() {
        return events;
    }
}
