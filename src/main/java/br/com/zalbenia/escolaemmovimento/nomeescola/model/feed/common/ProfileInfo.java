/*
 * Carries one event's fields as plain values. The start and end dates are kept as Strings exactly
 * as given, with no parsing and no format enforced.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common;

/**
 * Plain holder of the event form fields with no validation. Every field, including allDay, is null
 * until set, so check allDay before unboxing it.
 */
public class ProfileInfo{

    private String eventId;
    private String startDate;
    private String endDate;
    private Boolean allDay;
    private String description;
    private String title;
    private String location;
    private String typeId;

    public String getEventId() {
        return this.eventId;
    }

    public void setAllDay(Boolean value) {
        this.allDay = value;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Nothing here checks that endDate comes after startDate, so an end before the start is stored
     * unchanged.
     */
    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Returns the boxed value. Null means allDay was never set or was set to null, a third state
     * separate from false.
     */
    public Boolean isAllDay() {
        return this.allDay;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTypeId() {
        return this.typeId;
    }
}
