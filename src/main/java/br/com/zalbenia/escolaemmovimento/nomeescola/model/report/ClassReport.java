package br.com.zalbenia.escolaemmovimento.nomeescola.model.report;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * Class report. Entries and students stay null until they are set with a non-null list.
 */
public class ClassReport {

    private List<Person> entries;
    private List<DetailedItem> students;
    private String title;
    private String footer = null;
    private String header = null;
    private String subtitle = null;
    private String date;
    private int count;

    public List<Person> getEntries() {
        return entries;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not show here. Passing null keeps
     * the current list instead of clearing it.
     */
    public void setEntries(List<Person> entries) {
        if (entries != null) {
            this.entries = new ArrayList<>();
            this.entries.addAll(entries);
        }
    }

    public String getTitle() {
        return title;
    }

    /**
     * Copies the list in the same way, and null likewise leaves the current students unchanged.
     */
    public void setStudents(List<DetailedItem> students) {
        if (students != null) {
            this.students = new ArrayList<>();
            this.students.addAll(students);
        }
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<DetailedItem> getStudents() {
        return students;
    }

    public void setPermissions(String token) {
        this.title = token;
    }
}
