package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import android.text.TextUtils;

/**
 * Sorted by name through compareTo; a non-Person argument throws ClassCastException.
 */
public class Person implements Comparable {

    private String name;
    private String registrationCode;
    private String guardianName;
    private PermissionSet permissions;
    /**
     * Boxed, but starts false rather than null.
     */
    private Boolean active = false;
    private String photoUrl;
    private String address;
    private String phone;
    private boolean selected;

    public int compareName(Person p2) {
        // People with a null or empty name sort first, equal to one another.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(p2.name)) {
            return Boolean.compare(!TextUtils.isEmpty(name), !TextUtils.isEmpty(p2.name));
        }
        // Case-insensitive by upper-casing both names in the default locale.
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

    public void setRegistrationCode(String code) {
        this.registrationCode = code;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPhotoUrl() {
        return this.photoUrl;
    }

    public void setGuardianName(String guardianName) {
        this.guardianName = guardianName;
    }

    public String getGuardianName() {
        return guardianName;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public PermissionSet getPermissions() {
        return permissions;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareName((Person)o);
    }

    public String getId() {
        return registrationCode;
    }

    public String getTeamId() {
        return registrationCode;
    }

    public PermissionSet getPermission() {
        return permissions;
    }

    public String getIconUrl() {
        return guardianName;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
