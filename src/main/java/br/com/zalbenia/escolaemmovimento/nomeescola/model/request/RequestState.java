package br.com.zalbenia.escolaemmovimento.nomeescola.model.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;

/**
 * State holder. Cursor starts at 0, the others at their type defaults. Count has no setter here,
 * so it stays 0 unless set from inside the class.
 */
public class RequestState {
    private int level;
    private String title;
    private String summary;
    private boolean archived;
    private int count;
    private String hint;
    private Profile target;
    private int total;
    private int cursor = 0;
    private String tag;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setTarget(Profile target) {
        this.target = target;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public String getTitle() {
        return title;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getSummary() {
        return summary;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getHint() {
        return hint;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Profile getTarget() {
        return target;
    }

    public boolean isArchived() {
        return archived;
    }

    public int getCount() {
        return count;
    }

    public int getTotal() {
        return total;
    }

    public int getCursor() {
        return cursor;
    }

    public String getTag() {
        return tag;
    }

    public String getSignature() {
        return tag;
    }
}
