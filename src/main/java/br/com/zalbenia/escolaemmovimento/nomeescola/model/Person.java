/*
 * Holds a person's name, id, image URL, grade, shift, unit, an active flag, a selection flag and a
 * PermissionSet. Sorting a list of them uses compareTo, which casts its argument to Person and has
 * compareName order by name without regard to case.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import android.text.TextUtils;

public class Person implements Comparable {

    private String name;
    private String id;
    private String imageUrl;
    private PermissionSet permissions;
    /**
     * Boxed and starts false; setActive(null) leaves getActive returning null.
     */
    private Boolean active = false;
    private String grade;
    private String shift;
    private String unit;
    private boolean selected;

    public int compareName(Person p2) {
        // People with a null or empty name sort first, equal to one another.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(p2.name)) {
            return Boolean.compare(!TextUtils.isEmpty(name), !TextUtils.isEmpty(p2.name));
        }
        // Both names are upper-cased before String.compareTo, so "ana" against "Bruno" compares
        // "ANA" with "BRUNO" and ana comes first, while "ana" and "ANA" are equal.
        return name.toUpperCase().compareTo(p2.getName().toUpperCase());
    }

    public Boolean getActive() {
        return active;
    }

    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setId(String code) {
        this.id = code;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGrade() {
        return this.grade;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setShift(String shift) {
        this.shift = shift;
    }

    /**
     * Null until setPermissions is called.
     */
    public PermissionSet getPermissions() {
        return permissions;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getShift() {
        return shift;
    }

    public String getUnit() {
        return unit;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareName((Person)o);
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
