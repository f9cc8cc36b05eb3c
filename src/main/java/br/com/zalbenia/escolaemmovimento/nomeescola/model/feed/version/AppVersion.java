package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version;

import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.util.Date;

/**
 * Messages sort newest first, because compareDates compares the other message to this one
 * rather than this one to the other.
 */
public class AppVersion extends SchoolRecord implements Comparable {

    private String date;
    private String sender;
    private Integer type;
    private Integer minor;
    private boolean approved;

    private String eventId;

    private String statusDescription;

    private String updateDate;

    private Boolean beta = true;
    private Boolean allUsers;

    private Boolean unread = true;

    private SchoolPeriod event;

    private String summary;

    /**
     * Returns the text used for ordering: the update date when it is non-empty, otherwise the
     * date. It reads only the argument, never this instance.
     */
    private String selectDate(AppVersion other) {

            return TextUtils.isEmpty(other.getUpdateDate())
                ? other.getDate()
                : other.getUpdateDate();
    }

    /**
     * Takes the three characters after the last dot as the milliseconds. The text is padded with
     * "0000" first, so short tails fill with zeros: "x.7" becomes "x.70000" and yields 700, while
     * "x.12345" yields 123. No dot, or a dot at index 0, gives 0. Non-digit characters in that
     * span make parseInt throw.
     */
    private Integer parseMillis(String value) {

        Integer millis = 0;

        if (TextUtils.isEmpty(value)) {
            millis = 0;
        } else {
            int separatorStart = value.lastIndexOf(".");

            if (separatorStart > 0) {
                int separatorEnd = separatorStart + 4;
                String paddedValue = String.format("%s0000", value);

                millis =
                        Integer.parseInt(paddedValue.substring(separatorStart + 1, separatorEnd));
            }
        }

        return millis;
    }

    /**
     * Any parse failure, including null input, yields null instead of an exception.
     */
    private Date parseDate(String value) {

        Date parsed = null;

        try {
                parsed = DateUtils.parseDate(value, "yyyy-MM-dd'T'HH:mm:ss");
        } catch (Exception ex) {
            //
            // Date inexistente ... data nula
            //
        }

        return parsed;
    }

    /**
     * Returns 0 when either date is missing. When the dates are equal it falls back to the
     * milliseconds, again comparing the other's to this one, so the later one sorts first. For
     * example, with this at 120 and the other at 130, the result is positive.
     */
    public int compareDates(AppVersion other) {

        Date thisDate = parseDate(selectDate(this));
        Date otherDate = parseDate(selectDate(other));
         Integer result = 0;

        if (thisDate != null && otherDate != null) {

            result = otherDate.compareTo(thisDate);
            if (result == 0) {
                Integer millis = parseMillis(selectDate(this));

                result = parseMillis(selectDate(other)).compareTo(millis);
            }
        }

        return result;
    }

    public void setEvent(SchoolPeriod event) {
        this.event = event;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUnread(Boolean unread) {
        this.unread = unread;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public void setAllUsers(Boolean allUsers) {
        this.allUsers = allUsers;
    }

    @Override
    public int compareTo(Object other) {
        return compareDates((AppVersion) other);
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setStatusDescription(String statusDescription) {
        this.statusDescription = statusDescription;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public boolean isApproved() {
        return approved;
    }

    public Boolean getUnread() {
        return unread;
    }

    public String getDate() {
        return this.date;
    }

    public String getSender() {
        return sender;
    }

    public Integer getType() {
        return type;
    }

    public Integer getMinor() {
        return minor;
    }

    public boolean isBeta() {
        return beta;
    }

    public Boolean getAllUsers() {
        return allUsers;
    }

    public SchoolPeriod getEvent() {
        return event;
    }

    public String getEventId() {
        return eventId;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setRead(boolean read) {
        setUnread(!read);
    }

    public String getStatusDescription() {
        return statusDescription;
    }
}
