package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Period ordered by start date through a raw Comparable. Passing anything but a SchoolPeriod to
 * compareTo throws ClassCastException.
 */
public class SchoolPeriod extends SchoolRecord implements Comparable {

    private String label;
    private String status;
    private String remark;
    private String reason;
    private Date startDate;
    private Date endDate;
    private Date dueDate;
    private Map<String, String> extras;
    private Long duration;

    private Boolean visible;
    private Boolean editable;
    private Boolean locked;
    private Boolean approved;
    /**
     * Only selected has a default. Visible, editable, locked and approved stay null until set, so
     * unboxing them can throw.
     */
    private Boolean selected = false;

    private String typeName;

    /**
     * Shared by every instance and updated as a side effect of each comparison. It stays null
     * until the first compareDates call.
     */
    private static Date referenceDate = null;

    /**
     * Folds this due date and the other period's due date into the shared referenceDate through
     * DateUtils.minDate, so sorting a list also rewrites this static.
     */
    private void adjustDates(SchoolPeriod other) {
        Date currentDueDate = dueDate;
        Date otherDueDate = other.getDueDate();
        Date minDate = DateUtils.minDate(currentDueDate, otherDueDate);

        if (referenceDate == null) {
            setReferenceDate(minDate);
        } else {
            Date seed = DateUtils.minDate(minDate, referenceDate);
            setReferenceDate(seed);
        }
    }

    public Boolean getVisibleFlag() {
        return (visible);
    }

    public Boolean getEditableFlag() {
        return (editable);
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
     * A null duration is stored as 0, so getDuration returns null only if this setter was never
     * called.
     */
    public void setDuration(Long duration) {
        if (duration == null) {
            this.duration = Long.valueOf("0");
        } else {
            this.duration = duration;
        }
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    @Override
    public int compareTo(Object other) {
        return compareDates((SchoolPeriod) other);
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Every new period starts with postal code "SN" until setPostalCode replaces it.
     */
    public SchoolPeriod() {
        setPostalCode("SN");
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    public void setReason(String reason)  {
        this.reason = reason;
    }

    public Long getDuration() {
        return duration;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Boolean getSelected() {
        return selected;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public String getLabel() {
        return label;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public String getReason() {
        return reason;
    }

    public Boolean getApproved() {
        return approved;
    }

    public Boolean getVisible() {
        return visible;
    }

    public Boolean getEditable() {
        return editable;
    }

    public Boolean getLocked() {
        return locked;
    }

    public Boolean isSelected() {
        return selected;
    }

    public void setEventId(String eventId) {
        setId(eventId);
    }

    public String getEventId() {
        return getId();
    }

    public String getKey() {
        return getStudentId();
    }

    public String getSummary() {
        return getTitle();
    }

    public void setAnswer(String answer) {
        setAddress(answer);
    }

    public String getDescription() {
        return getWebsite();
    }

    public String getStatusCode() {
        return getWebsite();
    }

    public void setDescription(String description) {
        setWebsite(description);
    }

    public String getResponse() {
        return getAddress();
    }

    public void setHasImage(boolean openImage) {
        setActive(openImage);
    }

    public void setFiles(List<AttachmentItem> files) {
        setSubjects(files);
    }

    public String getLocation() {
        return status;
    }

    public void setLocation(String location) {
        this.status = location;
    }

    public String getTypeId() {
        return reason;
    }

    public void setTypeId(String typeId) {
        this.reason = typeId;
    }

    public void setEventType(String typeId) {
        this.reason = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public Boolean getAllDay() {
        return selected;
    }

    public boolean isAllDayEvent() {
        return selected;
    }

    public Long getTime() {
        return duration;
    }

    public String getAccessLevel() {
        return label;
    }

    public boolean isOwnEvent() {
        return editable;
    }

    public boolean isEditAllowed() {
        return visible;
    }
}
