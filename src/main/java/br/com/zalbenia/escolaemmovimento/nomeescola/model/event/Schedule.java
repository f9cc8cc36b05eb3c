package br.com.zalbenia.escolaemmovimento.nomeescola.model.event;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.AccessToken;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Named time window with a list of AccessToken entries. Start and end are independent, and nothing
 * checks that end follows start.
 */
public class Schedule {
    private String name;
    private Date start;
    private Date end;
    private List<AccessToken> entries;
    private Timestamp timestamp;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setStart(Date start) {
        this.start = start;
    }

    /**
     * Stores the given list reference as is; a null here is replaced lazily by getEntries.
     */
    public void setEntries(List<AccessToken> entries) {
        this.entries = entries;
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

    /**
     * Never returns null: a missing list is replaced with an empty ArrayList and stored. Callers
     * get the live list, so adding to it changes this schedule.
     */
    public List<AccessToken> getEntries() {
        if (this.entries == null) {
            this.entries = new ArrayList<>();
        }
        return entries;
    }
}
