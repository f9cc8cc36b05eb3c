package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common;

/**
 * Plain holder of profile fields with no validation. Every field, including verified, is null
 * until set, so check verified before unboxing it.
 */
public class ProfileInfo{

    private String firstName;
    private String lastName;
    private String nickname;
    private Boolean verified;
    private String phone;
    private String mobile;
    private String email;
    private String address;

    public String getFirstName() {
        return this.firstName;
    }

    public void setVerified(Boolean value) {
        this.verified = value;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Boolean getVerified() {
        return this.verified;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return this.address;
    }

    public String getStartDate() {
        return lastName;
    }

    public void setStartDate(String startDate) {
        this.lastName = startDate;
    }

    public String getEndDate() {
        return nickname;
    }

    public void setEndDate(String endDate) {
        this.nickname = endDate;
    }

    public String getTypeId() {
        return address;
    }

    public void setTypeId(String typeId) {
        this.address = typeId;
    }

    public String getEventType() {
        return address;
    }

    public Boolean isAllDay() {
        return verified;
    }

    public void setAllDay(Boolean allDay) {
        this.verified = allDay;
    }

    public String getTitle() {
        return mobile;
    }

    public void setTitle(String title) {
        this.mobile = title;
    }

    public void setDescription(String description) {
        this.phone = description;
    }

    public String getLocal() {
        return email;
    }

    public void setLocal(String local) {
        this.email = local;
    }
}
