package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed;

import android.text.TextUtils;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.AttachmentItem;

import java.util.List;

/**
 * Base record shared by feed models. The openImage and hasAttachment flags both start false
 * until set.
 */
public class SchoolRecord {

    private String id;
    private String title;
    private String answer;
    private String possibleAnswers;
    private String imageUrl;
    private String studentId;
    private String body;

    /**
     * Flag que indica se a imagem do registro vem de openImagemUrl
     */
    private Boolean openImage = false;
    /**
     * Flag que indica se o registro tem anexo
     */
    private boolean hasAttachment = false;
    private List<AttachmentItem> attachments;

    public String getTitle() {
        return title;
    }

    public void setOpenImage(Boolean openImage) {
        this.openImage = openImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAttachments(List<AttachmentItem> attachments) {
        this.attachments = attachments;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * An image URL stored as the literal text "null" is treated as missing, the same as null or
     * empty.
     */
    public boolean isImageUrlEmpty() {
        return isEmptyOrNull(getImageUrl());
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<AttachmentItem> getAttachments() {
        return attachments;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getAnswer() {
        return answer;
    }

    public void setPossibleAnswers(String possibleAnswers) {
        this.possibleAnswers = possibleAnswers;
    }

    public String getPossibleAnswers() {
        return possibleAnswers;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setBody(String body) {
        this.body = body;
    }


    /**
     * True for null, for empty text, or for text equal to "null" in any letter case, such as
     * "NULL". The whole string must match, so " null" does not count as empty.
     */
    protected Boolean isEmptyOrNull(String value) {
        return TextUtils.isEmpty(value) || value.toLowerCase().matches("null");
    }

    public String getBody() {
        return body;
    }

    public boolean getHasAttachment() {
        return hasAttachment;
    }

    public Boolean isOpenImage() {
        return openImage;
    }
}
