/*
 * Gathers the fields of one feed request. The load type, timestamp, token and app version are set
 * one by one, while activityTypeIds and searchText are only read.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version;

import java.util.List;

/**
 * A feed request. Token and activityTypeIds start null, and no setter is declared for
 * activityTypeIds or searchText.
 */
public class ReportItem {

    /**
     * loadType is a primitive int, so it reads 0 until setLoadType is called; this class gives
     * that value no meaning.
     */
    private int loadType;
    private String timestamp;
    private String searchText;
    private String token = null;
    private List<String> activityTypeIds = null;
    private String appVersion;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoadType(int loadType) {
        this.loadType = loadType;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getLoadType() {
        return loadType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * Returns the field itself, not a copy. No method in this class assigns it, so it is null
     * unless it is set from outside these methods.
     */
    public List<String> getActivityTypeIds() {
        return activityTypeIds;
    }

    public String getSearchText() {
        return searchText;
    }

    public String getAppVersion() {
        return appVersion;
    }
}
