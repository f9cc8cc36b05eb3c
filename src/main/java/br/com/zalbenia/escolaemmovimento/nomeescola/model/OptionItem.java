package br.com.zalbenia.escolaemmovimento.nomeescola.model;

/**
 * enabled is primitive and starts false; label and value start null.
 */
public class OptionItem {

    private String label;
    private String value;
    private boolean enabled;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
