package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed;

import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;

import java.util.List;

/**
 * Base record shared by feed models. The active and enabled flags both start false until set.
 */
public class SchoolRecord {

    private String code;
    private String name;
    private String address;
    private String postalCode;
    private String phone;
    private String email;
    private String website;

    /**
     * Flag que indica se o registro foi declarado como ativo ou não
     */
    private Boolean active = false;
    /**
     * Flag que determina se o registro esta habilitado ou não
     */
    private boolean enabled = false;
    private List<AttachmentItem> subjects;

    public String getName() {
        return name;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSubjects(List<AttachmentItem> subjects) {
        this.subjects = subjects;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * A phone stored as the literal text "null" is treated as missing, the same as null or empty.
     */
    public boolean isPhoneEmpty() {
        return isEmptyOrNull(getPhone());
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public List<AttachmentItem> getSubjects() {
        return subjects;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setWebsite(String website) {
        this.website = website;
    }


    /**
     * True for null, for empty text, or for text equal to "null" in any letter case, such as
     * "NULL". The whole string must match, so " null" does not count as empty.
     */
    protected Boolean isEmptyOrNull(String value) {
        return TextUtils.isEmpty(value) || value.toLowerCase().matches("null");
    }

    public String getWebsite() {
        return website;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Boolean getActive() {
        return active;
    }

    public String getId() {
        return code;
    }

    public void setId(String id) {
        this.code = id;
    }

    public String getStudentId() {
        return email;
    }

    public void setStudentId(String studentId) {
        this.email = studentId;
    }

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        this.name = title;
    }

    public String getMessage() {
        return website;
    }

    public String getImageUrl() {
        return phone;
    }

    public void setImageUrl(String imageUrl) {
        this.phone = imageUrl;
    }

    public boolean isOpenImage() {
        return active;
    }

    public List<AttachmentItem> getAttachments() {
        return subjects;
    }

    public String getDetails() {
        return address;
    }

    public Boolean getName2() {
        return isPhoneEmpty();
    }
}
