package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version;

import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.SchoolRecord;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;
import br.com.zalbenia.escolaemmovimento.nomeescola.utils.DateUtils;

import java.util.Date;
import java.util.List;

/**
 * Versions sort newest first, because compareVersions compares the other version to this one
 * rather than this one to the other.
 */
public class AppVersion extends SchoolRecord implements Comparable {

    private String versionName;
    private String packageName;
    private Integer major;
    private Integer minor;
    private boolean required;

    private String url;

    private String changelog;

    private String releaseNote;

    private Boolean beta = true;
    private Boolean forced;

    private Boolean visible = true;

    private SchoolPeriod period;

    private String summary;

    /**
     * Returns the text used for ordering: the release note when it is non-empty, otherwise the
     * version name. It reads only the argument, never this instance.
     */
    private String selectVersion(AppVersion other) {

            return TextUtils.isEmpty(other.getReleaseNote())
                ? other.getVersionName()
                : other.getReleaseNote();
    }

    /**
     * Takes the three characters after the last dot as the build number. The text is padded with
     * "0000" first, so short tails fill with zeros: "x.7" becomes "x.70000" and yields 700, while
     * "x.12345" yields 123. No dot, or a dot at index 0, gives 0. Non-digit characters in that
     * span make parseInt throw.
     */
    private Integer parseBuildNumber(String value) {

        Integer buildNumber = 0;

        if (TextUtils.isEmpty(value)) {
            buildNumber = 0;
        } else {
            int separatorStart = value.lastIndexOf(".");

            if (separatorStart > 0) {
                int separatorEnd = separatorStart + 4;
                String buildNumberValue = String.format("%s0000", value);

                buildNumber =
                        Integer.parseInt(buildNumberValue.substring(separatorStart + 1, separatorEnd));
            }
        }

        return buildNumber;
    }

    /**
     * Any parse failure, including null input, yields null instead of an exception.
     */
    private Date parseDate(String value) {

        Date buildDate = null;

        try {
                buildDate = DateUtils.parseDate(value, "yyyy-MM-dd'T'HH:mm:ss");
        } catch (Exception ex) {
            //
            // Date inexistente ... data nula
            //
        }

        return buildDate;
    }

    /**
     * Returns 0 when either date is missing. When the dates are equal it falls back to the build
     * number, again comparing the other's to this one, so the higher build sorts first. For
     * example, with this at 120 and the other at 130, the result is positive.
     */
    public int compareVersions(AppVersion other) {

        Date versionDate = parseDate(selectVersion(this));
        Date otherVersionDate = parseDate(selectVersion(other));
         Integer result = 0;

        if (versionDate != null && otherVersionDate != null) {

            result = otherVersionDate.compareTo(versionDate);
            if (result == 0) {
                Integer buildNumber = parseBuildNumber(selectVersion(this));

                result = parseBuildNumber(selectVersion(other)).compareTo(buildNumber);
            }
        }

        return result;
    }

    public void setPeriod(SchoolPeriod period) {
        this.period = period;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setForced(Boolean forced) {
        this.forced = forced;
    }

    @Override
    public int compareTo(Object other) {
        return compareVersions((AppVersion) other);
    }

    public void setReleaseNote(String releaseNote) {
        this.releaseNote = releaseNote;
    }

    public void setChangelog(String changelog) {
        this.changelog = changelog;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getReleaseNote() {
        return releaseNote;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isRequired() {
        return required;
    }

    public Boolean getVisible() {
        return visible;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public boolean isBeta() {
        return beta;
    }

    public Boolean getForced() {
        return forced;
    }

    public SchoolPeriod getPeriod() {
        return period;
    }

    public String getUrl() {
        return url;
    }

    public String getMessageId() {
        return getId();
    }

    public String getIdAluno() {
        return getStudentId();
    }

    public String getChildId() {
        return getStudentId();
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public String getSumario() {
        return summary;
    }

    public void setBody(String body) {
        setWebsite(body);
    }

    public String getBody() {
        return getWebsite();
    }

    public String getCorpoMensagem() {
        return getWebsite();
    }

    public void setType(Integer type) {
        setMajor(type);
    }

    public void setPossibleAnswers(String possibleAnswers) {
        setPostalCode(possibleAnswers);
    }

    public String getPossibleResponses() {
        return getPostalCode();
    }

    public String getPossiveisRespostas() {
        return getPostalCode();
    }

    public String getOpenImagemUrl() {
        return getImageUrl();
    }

    public void setAttachment(Boolean attachment) {
        setEnabled(attachment);
    }

    public boolean getHasAttachment() {
        return isEnabled();
    }

    public boolean isTemAnexo() {
        return isEnabled();
    }

    public void setAttachments(List<AttachmentItem> attachments) {
        setSubjects(attachments);
    }

    public void setRead(boolean read) {
        setVisible(!read);
    }

    public String getDate() {
        return versionName;
    }

    public String getUpdateDate() {
        return releaseNote;
    }

    public String getDescription() {
        return changelog;
    }
}
