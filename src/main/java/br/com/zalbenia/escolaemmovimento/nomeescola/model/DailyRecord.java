/*
 * Wraps one feed item, either a SchoolPeriod or an AppVersion, with an id, status, timestamp and
 * expiry date, and sorts records by the item's own date. The constructor and every setTimestamp
 * call fold this record's timestamp into the static latestDate, which all instances share, through
 * DateUtils.minDate; getLatestDate reads it back. compareTo casts its argument to DailyRecord and
 * defers to compareDate.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

public class DailyRecord implements Comparable {
    /**
     * Status strings; setStatus stores any string, and this class never checks it against these.
     */
    public static String STATUS_OPEN = "ABERTA";
    public static String STATUS_SENT = "ENVIADA";
    public static String STATUS_FINISHED = "FINALIZADA";
    public static String STATUS_DELETED = "EXCLUIDA";

    private Date timestamp;
    private Date expiryDate;
    private String id;
    private String status;
    /**
     * Static, so one value is shared by every DailyRecord; the constructor's update runs while
     * timestamp is still null.
     */
    private static Date latestDate = null;

    private SchoolRecord item;

    public DailyRecord() {
        this.updateLatestDate();
    }

    /**
     * A SchoolPeriod supplies its start date directly. Any other record is cast to AppVersion and
     * its date string is parsed with pattern yyyy-MM-dd'T'HH:mm:ss, so a different SchoolRecord
     * type throws ClassCastException.
     */
    private Date parseDate(SchoolRecord record) throws ParseException {
        if (record instanceof SchoolPeriod) {
            return ((SchoolPeriod)record).getStartDate();
        } else {
            return DateUtils.parseDate(((AppVersion)record).getDate(), "yyyy-MM-dd'T'HH:mm:ss");
        }
    }

    public static Date getLatestDate() {
        return latestDate;
    }

    private void updateLatestDate() {
        // The first call just copies this.timestamp, which may be null; later calls merge through
        // DateUtils.minDate.
        if (latestDate == null) {
            latestDate = this.timestamp;
        } else {
            latestDate = DateUtils.minDate(this.timestamp, latestDate);
        }
    }

    public String getId() {
        return id;
    }

    public void setItem(SchoolRecord item) {
        this.item = item;
    }

    /**
     * Copies everything except status; the item reference is shared with the source.
     */
    public void copyFrom(DailyRecord source) {
        this.setId(source.getId());
        this.setExpiryDate(source.getExpiryDate());
        // Goes through setTimestamp, so copying also folds the source timestamp into latestDate.
        this.setTimestamp(source.getTimestamp());
        this.setItem(source.getItem());
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setExpiryDate(Date expiryDate) {
        this.expiryDate = expiryDate;
    }

    // Sorts newest first, records with no date last; unparseable dates compare as equal.
    public int compareDate(DailyRecord other) {
        Date date,otherDate;
        try {
            otherDate = this.parseDate(other.getItem());
            date = this.parseDate(this.item);
            if (date == null || otherDate == null) {
                // Boolean.compare puts the null side after: if only this date is null,
                // compare(true, false) gives 1.
                return Boolean.compare(date == null, otherDate == null);
            }
        } catch (ParseException ex) {
            return 0;
        }
        // Reverses ascending order: this 2 Jan against other 1 Jan gives compareTo 1, times -1 is
        // -1, so this record comes first.
        return date.compareTo(otherDate) * -1;
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
        this.updateLatestDate();
    }

    public SchoolRecord getItem() {
        return item;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareDate((DailyRecord)o);
    }

    public String getStatus() {
        return status;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
