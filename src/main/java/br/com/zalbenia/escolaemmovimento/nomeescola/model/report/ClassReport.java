/*
 * Holds one outgoing message: recipient lists of classes and students, a token, summary, body,
 * subtitle, date and count. The two list setters copy their input into new ArrayLists, and the
 * list getters hand back that internal copy.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.report;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.nomeescola.model.Person;

import java.util.ArrayList;
import java.util.List;

/**
 * A message to classes or students. Classes and students stay null until they are set with a non-null list.
 */
public class ClassReport {

    private List<Person> classes;
    private List<DetailedItem> students;
    private String token;
    private String summary = null;
    private String body = null;
    private String subtitle = null;
    private String date;
    private int count;

    public List<Person> getClasses() {
        return classes;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Because the list is copied, later changes to the caller's list do not reach this report. A
     * null argument is ignored, so setClasses(null) keeps any earlier list instead of clearing it.
     */
    public void setClasses(List<Person> classes) {
        if (classes != null) {
            this.classes = new ArrayList<>();
            this.classes.addAll(classes);
        }
    }

    public String getToken() {
        return token;
    }

    /**
     * Follows the same rule as setClasses: the input is copied, and null leaves the current list
     * in place.
     */
    public void setStudents(List<DetailedItem> students) {
        if (students != null) {
            this.students = new ArrayList<>();
            this.students.addAll(students);
        }
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<DetailedItem> getStudents() {
        return students;
    }
}
