package br.com.zalbenia.escolaemmovimento.nomeescola.model;

/**
 * Boxed flags start null, so getActive may return null and unboxing it throws.
 */
public class FlagSet {
    private Boolean active;
    private Boolean locked;
    private Boolean visible;

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setLocked(Boolean locked) {
        this.locked = locked;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean isChatEnabled() {
        return active;
    }
}
