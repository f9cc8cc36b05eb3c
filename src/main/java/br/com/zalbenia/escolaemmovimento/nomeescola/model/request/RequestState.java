/*
 * Holds one comment on a requisition as mutable fields set one by one. requisitionId links it to
 * its requisition and author to its writer. creationDate is kept as a plain string and is not
 * parsed here.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.Profile;

/**
 * A requisition comment. standardAnswerId starts at 0, the others at their type defaults. Count has
 * no setter here, so it stays 0 unless set from inside the class.
 */
public class RequestState {
    private int id;
    private String text;
    private String creationDate;
    private boolean createdByUser;
    private int count;
    /**
     * A free string; nothing in this class checks its value.
     */
    private String type;
    /**
     * This is the model package's Profile, not the chat Profile in the grade package, despite the
     * same simple name.
     */
    private Profile author;
    private int requisitionId;
    /**
     * Because 0 is also the default, a comment built without calling setStandardAnswerId cannot be
     * told apart from one given 0.
     */
    private int standardAnswerId = 0;
    private String attachmentUrl;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAuthor(Profile author) {
        this.author = author;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatedByUser(boolean createdByUser) {
        this.createdByUser = createdByUser;
    }

    public String getText() {
        return text;
    }

    public void setRequisitionId(int requisitionId) {
        this.requisitionId = requisitionId;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setStandardAnswerId(int standardAnswerId) {
        this.standardAnswerId = standardAnswerId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public Profile getAuthor() {
        return author;
    }

    public boolean isCreatedByUser() {
        return createdByUser;
    }

    public int getCount() {
        return count;
    }

    public int getRequisitionId() {
        return requisitionId;
    }

    public int getStandardAnswerId() {
        return standardAnswerId;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }
}
