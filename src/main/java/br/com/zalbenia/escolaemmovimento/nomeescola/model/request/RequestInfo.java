package br.com.zalbenia.escolaemmovimento.nomeescola.model.request;

/**
 * Holds a priority and a label. Priority starts at 0 and label at null until set.
 */
public class RequestInfo {
    private int priority;
    private String label;

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
