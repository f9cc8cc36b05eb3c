package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version.AppVersion;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * Ordered by compareDate; compareTo throws ClassCastException for anything but a DailyRecord.
 */
public class DailyRecord implements Comparable {
    public static String STATUS_OPEN = "ABERTA";
    public static String STATUS_SENT = "ENVIADA";
    public static String STATUS_FINISHED = "FINALIZADA";
    public static String STATUS_DELETED = "EXCLUIDA";

    private Date date;
    private Date startDate;
    private String description;
    private String note;
    /**
     * Static, so shared by every instance and never reset here; the constructor and setDate both
     * feed it through updateLatestDate.
     */
    private static Date latestDate = null;

    private SchoolRecord item;

    public DailyRecord() {
        this.updateLatestDate();
    }

    /**
     * SchoolPeriod items use their start date; any other item is cast to AppVersion, so a
     * different subtype throws ClassCastException.
     */
    private Date parseDate(SchoolRecord i) throws ParseException {
        if (i instanceof SchoolPeriod) {
            return ((SchoolPeriod)i).getStartDate();
        } else {
            return DateUtils.parseDate(((AppVersion)i).getDate(), "yyyy-MM-dd'T'HH:mm:ss");
        }
    }

    public static Date getLatestDate() {
        return latestDate;
    }

    private void updateLatestDate() {
        // The first call just copies this.date, which may be null; later calls merge through
        // DateUtils.minDate.
        if (latestDate == null) {
            latestDate = this.date;
        } else {
            latestDate = DateUtils.minDate(this.date, latestDate);
        }
    }

    public String getDescription() {
        return description;
    }

    public void setItem(SchoolRecord item) {
        this.item = item;
    }

    /**
     * Copies everything except note; the item reference is shared with the source.
     */
    public void copyFrom(DailyRecord source) {
        this.setDescription(source.getDescription());
        this.setStartDate(source.getStartDate());
        this.setDate(source.getDate());
        this.setItem(source.getItem());
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    // Sorts newest first, records with no date last; unparseable dates compare as equal.
    public int compareDate(DailyRecord i2) {
        Date a,b;
        try {
            b = this.parseDate(i2.getItem());
            a = this.parseDate(this.item);
            if (a == null || b == null) {
                return Boolean.compare(a == null, b == null);
            }
        } catch (ParseException ex) {
            return 0;
        }
        return a.compareTo(b) * -1;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setDate(Date date) {
        // Assign first so updateLatestDate sees the new value.
        this.date = date;
        this.updateLatestDate();
    }

    public SchoolRecord getItem() {
        return item;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareDate((DailyRecord)o);
    }

    public String getNote() {
        return note;
    }

    public Date getDate() {
        return date;
    }

    public String getStatus() {
        return note;
    }
}
