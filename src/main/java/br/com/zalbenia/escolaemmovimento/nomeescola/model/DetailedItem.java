/*
 * Extends SortableItem with a photo URL, last activity date, a Person for the class, a class id,
 * an academic record and a hidden flag. getId and setId read and write SortableItem's code, so id
 * and code are one value. Because compareTo is inherited, sorting never reorders these by any
 * added field.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

/**
 * A student. Adds its fields to SortableItem, inheriting its compareTo and its never-null
 * getName. hidden starts false; every other added field starts null.
 */
public class DetailedItem extends SortableItem {
    public String getPhotoUrl() {
        return photoUrl;
    }

    private String photoUrl;
    private String lastActivityDate;
    /**
     * studentClass is a Person; nothing here keeps the separate classId string in step with it.
     */
    private Person studentClass;
    private String classId;
    private boolean hidden = false;

    private String academicRecord;

    public void setStudentClass(Person studentClass) {
        this.studentClass = studentClass;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setLastActivityDate(String lastActivityDate) {
        this.lastActivityDate = lastActivityDate;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getClassId() {
        return this.classId;
    }

    public void setAcademicRecord(String academicRecord) {
        this.academicRecord = academicRecord;
    }

    public String getAcademicRecord() {
        return academicRecord;
    }

    public Person getStudentClass() {
        return studentClass;
    }

    public String getId() {
        return getCode();
    }

    public void setId(String id) {
        setCode(id);
    }
}
