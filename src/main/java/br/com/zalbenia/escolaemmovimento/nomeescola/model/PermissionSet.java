/*
 * Holds one accept flag per activity category, each set on its own. The only reads in this class
 * are getAcceptsPhoto and isAllowed, which reports the communication flag as a primitive. Person
 * keeps one of these as its permissions.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import java.io.Serializable;

/**
 * Sixteen boxed flags, all starting false; setters accept null, so a flag can later read null.
 * Only acceptsPhoto has a getter here. Serializable, so renaming or retyping a field changes the
 * serialized form.
 */
public class PermissionSet implements Serializable {

    /**
     * The only flag isAllowed consults; none of the other fifteen affect it.
     */
    private Boolean acceptsCommunication = false;
    private Boolean acceptsWc = false;
    private Boolean acceptsFeeding = false;
    private Boolean acceptsSleep = false;
    /**
     * Readable through getAcceptsPhoto; the other flags can be written but not read back through
     * this class.
     */
    private Boolean acceptsPhoto = false;
    private Boolean acceptsChat = false;
    private Boolean acceptsInfirmary = false;
    private Boolean acceptsAttendance = false;
    private Boolean acceptsAbsence = false;
    private Boolean acceptsBath = false;
    private Boolean acceptsSunbath = false;
    private Boolean acceptsArrival = false;
    private Boolean acceptsDeparture = false;
    private Boolean acceptsPortfolio = false;
    private Boolean acceptsIncident = false;
    private Boolean acceptsNews = false;

    public Boolean getAcceptsPhoto() {
        return acceptsPhoto;
    }

    public void setAcceptsSunbath(Boolean acceptsSunbath) {
        this.acceptsSunbath = acceptsSunbath;
    }

    public void setAcceptsArrival(Boolean acceptsArrival) {
        this.acceptsArrival = acceptsArrival;
    }

    public void setAcceptsDeparture(Boolean acceptsDeparture) {
        this.acceptsDeparture = acceptsDeparture;
    }

    public void setAcceptsPortfolio(Boolean acceptsPortfolio) {
        this.acceptsPortfolio = acceptsPortfolio;
    }

    public void setAcceptsIncident(Boolean acceptsIncident) {
        this.acceptsIncident = acceptsIncident;
    }

    public void setAcceptsNews(Boolean acceptsNews) {
        this.acceptsNews = acceptsNews;
    }

    /**
     * Feeds isAllowed; storing null here makes the next isAllowed call throw.
     */
    public void setAcceptsCommunication(Boolean acceptsCommunication) {
        this.acceptsCommunication = acceptsCommunication;
    }

    public void setAcceptsWc(Boolean acceptsWc) {
        this.acceptsWc = acceptsWc;
    }

    public void setAcceptsFeeding(Boolean acceptsFeeding) {
        this.acceptsFeeding = acceptsFeeding;
    }

    public void setAcceptsSleep(Boolean acceptsSleep) {
        this.acceptsSleep = acceptsSleep;
    }

    public void setAcceptsPhoto(Boolean acceptsPhoto) {
        this.acceptsPhoto = acceptsPhoto;
    }

    public void setAcceptsChat(Boolean acceptsChat) {
        this.acceptsChat = acceptsChat;
    }

    public void setAcceptsAttendance(Boolean acceptsAttendance) {
        this.acceptsAttendance = acceptsAttendance;
    }

    public void setAcceptsInfirmary(Boolean acceptsInfirmary) {
        this.acceptsInfirmary = acceptsInfirmary;
    }

    public void setAcceptsAbsence(Boolean acceptsAbsence) {
        this.acceptsAbsence = acceptsAbsence;
    }

    public void setAcceptsBath(Boolean acceptsBath) {
        this.acceptsBath = acceptsBath;
    }

    /**
     * Unboxes acceptsCommunication: false by default, true only after it is set to true, and a
     * NullPointerException after setAcceptsCommunication(null). No other flag changes the result.
     */
    public boolean isAllowed() {
        return acceptsCommunication;
    }
}
