package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * Period ordered by start date through a raw Comparable. Passing anything but a SchoolPeriod to
 * compareTo throws ClassCastException.
 */
public class SchoolPeriod extends SchoolRecord implements Comparable {

    private String eventStatus;
    private String location;
    private String color;
    private String typeId;
    private Date startDate;
    private Date endDate;
    private Date timestamp;
    private Map<String, String> extras;
    private Long androidEventId;

    private Boolean editAllowed;
    private Boolean ownEvent;
    private Boolean informed;
    private Boolean invited;
    /**
     * Only allDay has a default. editAllowed, ownEvent, informed and invited stay null until set, so
     * unboxing them can throw.
     */
    private Boolean allDay = false;

    private String typeName;

    /**
     * Shared by every instance and updated as a side effect of each comparison. It stays null
     * until the first compareDates call.
     */
    private static Date referenceDate = null;

    /**
     * Folds this timestamp and the other period's timestamp into the shared referenceDate through
     * DateUtils.minDate, so sorting a list also rewrites this static.
     */
    private void adjustDates(SchoolPeriod other) {
        Date currentTimestamp = timestamp;
        Date otherTimestamp = other.getTimestamp();
        Date minDate = DateUtils.minDate(currentTimestamp, otherTimestamp);

        if (referenceDate == null) {
            setReferenceDate(minDate);
        } else {
            Date seed = DateUtils.minDate(minDate, referenceDate);
            setReferenceDate(seed);
        }
    }

    /**
     * A period with no start date always counts as ended. Otherwise it ends once now reaches
     * endDate (startDate when it has none), so an endDate equal to now already counts as ended.
     */
    public Boolean isEnded() {
        Date now = Calendar.getInstance().getTime();

        return (startDate == null)
                ? Boolean.valueOf(true)
                : Boolean.valueOf(now.compareTo(endDate != null ? endDate : startDate) >= 0);
    }

    public static void setReferenceDate(Date value) {
        SchoolPeriod.referenceDate = value;
    }

    /**
     * Ascending by start date. If either start date is null the pair compares equal (0). The
     * shared reference date is adjusted before the comparison either way.
     */
    public int compareDates(SchoolPeriod other) {
        adjustDates(other);

        return (startDate == null || other.getStartDate() == null)
                ? 0
                : startDate.compareTo(other.getStartDate());
    }

    /**
     * A null androidEventId is stored as 0, so getAndroidEventId returns null only if this setter was never
     * called.
     */
    public void setAndroidEventId(Long androidEventId) {
        if (androidEventId == null) {
            this.androidEventId = Long.valueOf("0");
        } else {
            this.androidEventId = androidEventId;
        }
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setAllDay(Boolean allDay) {
        this.allDay = allDay;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setInvited(Boolean invited) {
        this.invited = invited;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public int compareTo(Object other) {
        return compareDates((SchoolPeriod) other);
    }

    public void setEditAllowed(Boolean editAllowed) {
        this.editAllowed = editAllowed;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public void setOwnEvent(Boolean ownEvent) {
        this.ownEvent = ownEvent;
    }

    public void setInformed(Boolean informed) {
        this.informed = informed;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    /**
     * Every new period starts with possible answers "SN" until setPossibleAnswers replaces it.
     */
    public SchoolPeriod() {
        setPossibleAnswers("SN");
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setTypeId(String typeId)  {
        this.typeId = typeId;
    }

    public Long getAndroidEventId() {
        return androidEventId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Boolean isAllDay() {
        return allDay;
    }

    public String getLocation() {
        return location;
    }

    public String getColor() {
        return color;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getTypeId() {
        return typeId;
    }

    public Boolean isInvited() {
        return invited;
    }

    public Boolean isEditAllowed() {
        return editAllowed;
    }

    public Boolean isOwnEvent() {
        return ownEvent;
    }

    public Boolean isInformed() {
        return informed;
    }

    public void setEventId(String eventId) {
        setId(eventId);
    }

    public String getEventId() {
        return getId();
    }

    public String getDescription() {
        return getBody();
    }

    public void setDescription(String description) {
        setBody(description);
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }
}
