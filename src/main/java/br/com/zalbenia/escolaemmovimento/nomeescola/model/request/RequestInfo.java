package br.com.zalbenia.escolaemmovimento.nomeescola.model.request;

/**
 * A standard answer: its id and text. The id starts at 0 and the text at null until set.
 */
public class RequestInfo {
    private int id;
    private String text;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
