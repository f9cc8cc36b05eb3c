/*
 * Holds a user's account data on top of LabelSet's names: token, login, password, contact details,
 * device and app identifiers, and a logged-in flag. getName and setName alias LabelSet's fullName,
 * and getFirstName is derived from it.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Java serialization writes only fields declared in Profile. LabelSet is not Serializable, so
 * fullName, caption and shortName come back null after deserialization, as set by LabelSet's
 * no-argument constructor.
 */
public class Profile extends LabelSet implements Serializable {

    private String token;
    private String login;
    private String password;
    private int id;
    private String photoUrl;
    private String notes;
    private String email;
    private String osName;
    private String osVersion;
    private String appName;
    private String appVersion;
    private String deviceId;
    private String landlinePhone;
    private String cellPhone;
    /**
     * id starts at 0 and loggedIn at false until set.
     */
    private boolean loggedIn = false;

    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getLogin() {
        return login;
    }

    public String getNotes() {
        return notes;
    }

    public String getFirstName() {
        // Splits on single spaces and keeps the first piece: "first last" gives "first", but a
        // leading space, as in " first", gives an empty string. A null or empty full name gives
        // null.
        return !TextUtils.isEmpty(getFullName()) ? getFullName().split(" ")[0] : null;
    }

    public String getToken() {
        return token;
    }

    /**
     * Same field as LabelSet's getFullName; setName below writes it.
     */
    public String getName() {
        return getFullName();
    }

    public void setName(String name) {
        setFullName(name);
    }

    public void setLandlinePhone(String landlinePhone) {
        this.landlinePhone = landlinePhone;
    }

    public String getLandlinePhone() {
        return landlinePhone;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public int getId() {
        return id;
    }

    /**
     * Takes an Integer but stores a primitive int, so passing null throws NullPointerException
     * when it is unboxed.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
