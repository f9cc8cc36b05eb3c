/*
 * Carries the parameters of one chat messages request as mutable fields. Apart from pageSize and
 * includePendingApproval, every field starts at its Java default and changes only through its own
 * setter.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.grade;

/**
 * A chat messages request. Page size is fixed at 15 with no setter. conversationId and
 * includePendingApproval start null, and includePendingApproval has no setter here.
 */
public class Caption {
    private String token;
    private Integer conversationId;
    private Boolean includePendingApproval;
    /**
     * A plain int, so it starts at 0 until setRequestType is called. No code value is checked
     * here.
     */
    private int requestType;

    private String edgeMessageId;
    private String message;

    private int pageSize = 15;

    public Integer getConversationId() {
        return conversationId;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public void setConversationId(Integer conversationId) {
        this.conversationId = conversationId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setEdgeMessageId(String edgeMessageId) {
        this.edgeMessageId = edgeMessageId;
    }

    public String getEdgeMessageId() {
        return edgeMessageId;
    }

    public int getRequestType() {
        return requestType;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Nothing in this class assigns the field, so this returns null. Unboxing the result straight
     * into a boolean throws NullPointerException.
     */
    public Boolean getIncludePendingApproval() {
        return includePendingApproval;
    }
}
