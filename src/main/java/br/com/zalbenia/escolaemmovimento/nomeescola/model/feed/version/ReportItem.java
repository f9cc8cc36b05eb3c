package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.version;

import java.util.List;

/**
 * Report entry. Title and items start null, and no setter is declared for items or type.
 */
public class ReportItem {

    private int count;
    private String summary;
    private String type;
    private String title = null;
    private List<String> items = null;
    private String note;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getCount() {
        return count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public List<String> getItems() {
        return items;
    }

    public String getType() {
        return type;
    }

    public String getNote() {
        return note;
    }

    public int getLoadType() {
        return count;
    }

    public String getSearchText() {
        return type;
    }
}
