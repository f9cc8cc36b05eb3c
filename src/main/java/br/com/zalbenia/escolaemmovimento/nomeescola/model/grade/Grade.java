package br.com.zalbenia.escolaemmovimento.nomeescola.model.grade;

/**
 * Natural order is by score ascending. Every other field, including version, is ignored when
 * comparing.
 */
public class Grade implements Comparable {
    private Integer score;
    private Integer maxScore;
    private Integer minScore;
    private String name;
    private Boolean enabled;
    private String title;
    private String note;
    private String code;
    private String description;
    private Boolean approved;
    private Integer priority;
    private String summary;
    /**
     * Version starts at 0. The boxed fields start null, so their getters can return null.
     */
    private int version = 0;

    /**
     * Unboxes this.score, so it throws NullPointerException when this grade's score is null. A
     * null score on the other grade also throws, from Integer.compareTo.
     */
    public int compareScore(Grade other) {
        return this.score.compareTo(other.getScore());
    }

    public Integer getScore() {
        return score;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getMaxScore() {
        return maxScore;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setMaxScore(Integer maxScore) {
        this.maxScore = maxScore;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getMinScore() {
        return minScore;
    }

    public void setMinScore(Integer minScore) {
        this.minScore = minScore;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Raw Comparable: a non-Grade argument throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareScore((Grade) o);
    }

    public String getName() {
        return name;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getCode() {
        return code;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getApproved() {
        return approved;
    }

    public Integer getPriority() {
        return priority;
    }

    public String getSummary() {
        return summary;
    }

    public String getNote() {
        return note;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public int getVersion() {
        return version;
    }
}
