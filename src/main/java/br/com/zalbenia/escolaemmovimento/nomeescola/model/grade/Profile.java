package br.com.zalbenia.escolaemmovimento.nomeescola.model.grade;

/**
 * Boolean flags start false rather than null, minimum and maximum start at 0 and mode at 1.
 * Ordinal, level and weight start null.
 */
public class Profile {
    private Integer ordinal;
    private String name;
    private String title;
    private String subtitle;
    private Integer level;
    private String hint;
    private Integer weight;
    private String link;
    private String token;
    private String footer;
    private String extra;
    private Boolean active = false;
    private Boolean visible = false;
    private Boolean editable = false;
    private int mode = 1;
    private Integer minimum = 0;
    private Integer maximum = 0;
    private Boolean deleted2 = false;

    /**
     * Returns deleted2, not the ordinal field; the ordinal value is read through getOrdinal2.
     */
    public Boolean getOrdinal() {
        return deleted2;
    }

    /**
     * Only modes 1 and 6 are kept. Any other value, for example 3, is stored as 1, so getMode only
     * ever returns 1 or 6.
     */
    public void setMode(int mode) {
        switch (mode) {
            case 1:
                this.mode = 1;
                break;
            case 6:
                this.mode = 6;
                break;
            default:
                this.mode = 1;
                break;
        }
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOrdinal(Integer ordinal) {
        this.ordinal = ordinal;
    }

    public String getTitle() {
        return title;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public void setMinimum(Integer minimum) {
        this.minimum = minimum;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setMaximum(Integer maximum) {
        this.maximum = maximum;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getLevel() {
        return level;
    }

    public Boolean getActive() {
        return active;
    }

    public Boolean getVisible() {
        return visible;
    }

    public String getHint() {
        return hint;
    }

    public Integer getWeight() {
        return weight;
    }

    public int getMode() {
        return mode;
    }

    public Integer getMinimum() {
        return minimum;
    }

    public Integer getMaximum() {
        return maximum;
    }

    public String getName() {
        return name;
    }

    public Integer getOrdinal2() {
        return ordinal;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getFooter() {
        return footer;
    }

    public String getExtra() {
        return extra;
    }
}
