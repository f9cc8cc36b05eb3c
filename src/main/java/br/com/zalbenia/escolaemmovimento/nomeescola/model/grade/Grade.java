/*
 * Holds one chat message as mutable fields and orders messages through compareTo, which delegates
 * to compareId, so Collections.sort puts lower ids first. equals is not overridden, so the
 * ordering is not tied to equality. Two distinct messages with the same id compare as 0 yet are
 * not equal, and a TreeSet would keep only one of them.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.grade;

/**
 * A chat message. Natural order is by id ascending. Every other field, including unreadCount,
 * is ignored when comparing.
 */
public class Grade implements Comparable {
    private Integer id;
    private Integer conversationId;
    private Integer senderId;
    private String body;
    private Boolean systemMessage;
    private String date;
    /**
     * date and sentDate are kept as raw strings. Nothing here parses them or checks their format,
     * so any ordering by time is left to callers.
     */
    private String sentDate;
    private String senderName;
    private String senderPhotoUrl;
    private Boolean sentByUser;
    private Integer status;
    private String statusText;
    /**
     * unreadCount starts at 0. The boxed fields start null, so their getters can return null.
     */
    private int unreadCount = 0;

    /**
     * Unboxes this.id, so it throws NullPointerException when this message's id is null. A
     * null id on the other message also throws, from Integer.compareTo.
     */
    public int compareId(Grade other) {
        // For ids 5 and 9 this returns a negative number, so the message with id 5 sorts first.
        // Equal ids give 0.
        return this.id.compareTo(other.getId());
    }

    public Integer getId() {
        return id;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setSentByUser(Boolean sentByUser) {
        this.sentByUser = sentByUser;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getConversationId() {
        return conversationId;
    }

    public void setSystemMessage(Boolean systemMessage) {
        this.systemMessage = systemMessage;
    }

    public void setConversationId(Integer conversationId) {
        this.conversationId = conversationId;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    @Override
    public int compareTo(Object o) {
        // The raw Comparable type makes this take Object. The cast runs before any comparison, so
        // an argument that is not a Grade fails with ClassCastException.
        return compareId((Grade) o);
    }

    public String getBody() {
        return body;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSenderPhotoUrl(String senderPhotoUrl) {
        this.senderPhotoUrl = senderPhotoUrl;
    }

    public String getDate() {
        return date;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public String getSenderPhotoUrl() {
        return senderPhotoUrl;
    }

    public Boolean getSentByUser() {
        return sentByUser;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getSentDate() {
        return sentDate;
    }

    public Boolean getSystemMessage() {
        return systemMessage;
    }

    public int getUnreadCount() {
        return unreadCount;
    }
}
