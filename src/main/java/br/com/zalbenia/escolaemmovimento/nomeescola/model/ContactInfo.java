package br.com.zalbenia.escolaemmovimento.nomeescola.model;

/**
 * A link: url, studentId and description; each starts null and the setters store whatever
 * they get.
 */
public class ContactInfo {

    private String url;
    private String studentId;
    private String description;

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
