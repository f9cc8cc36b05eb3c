/*
 * Carries one support requisition as mutable fields, along with static helpers that convert its
 * status for display. statusLabel turns an int code into the string code held in status, and
 * statusTextId and statusColorId turn that string into Android string and color resource ids. The
 * three switches must list the same codes. Otherwise a status shows with the waiting text or
 * color.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

/**
 * A support requisition. Its status is one of the string codes handled by the static helpers
 * below; the boolean flags say what the user may do with it, as the server sent them.
 */
public class RequestView {
    private int id;
    private String description;
    /**
     * The setters for channel, requester, attendant and client store the references they are
     * given. Later changes made through those objects are therefore visible here.
     */
    private RequestNode channel;
    private String creationDate;
    private String lastChangeDate;
    private RequestDetail requester;
    private RequestItem attendant;
    private DetailedItem client;
    /**
     * Holds the string code, not the int form. getStatus returns null until setStatus is called.
     */
    private String status;
    /**
     * userRequester and userAttendant are separate flags. Nothing here keeps them consistent with
     * requester, attendant or the permission flags.
     */
    private boolean userRequester;
    private boolean attendableByUser;
    private boolean cancelableByRequester;
    private boolean commentableByRequester;
    private boolean standardAnswersAvailable;
    private boolean standardAnswersOnly;
    /**
     * A new requisition starts not archived and unseen. All other flags start false.
     */
    private boolean archived = false;
    private boolean userAttendant;
    private boolean unseen = true;

    private String attachmentUrl;

    /**
     * Maps 0 to 3 onto the four codes. Any other int, such as 4 or -1, returns null.
     */
    public static String statusLabel(int status) {
        switch (status) {
            case 0:
                return "CANCELADA";
            case 1:
                return "CONCLUIDA";
            case 2:
                return "EM_ATENDIMENTO";
            case 3:
                return "AGUARDANDO";
            default:
                return null;
        }
    }

    public static int statusTextId(String status) {
        // A switch on a String throws NullPointerException for null and matches with equals, so it
        // is case sensitive: "cancelada" falls to the default. AGUARDANDO shares the default
        // branch, so it and every unknown code map to the waiting text.
        switch (status) {
            case "CANCELADA":
                return R.string.req_status_cancelled;
            case "CONCLUIDA":
                return R.string.req_status_complete;
            case "EM_ATENDIMENTO":
                return R.string.req_status_processing;
            case "AGUARDANDO":
            default:
                return R.string.req_status_waiting;
        }
    }

    public static int statusColorId(String status) {
        // Has the same branches as statusTextId. When a code is added, update both switches; if
        // only one is changed, the new status shows a mismatched text and color.
        switch (status) {
            case "CANCELADA":
                return R.color.req_status_canceled;
            case "CONCLUIDA":
                return R.color.req_status_complete;
            case "EM_ATENDIMENTO":
                return R.color.req_status_processing;
            case "AGUARDANDO":
            default:
                return R.color.req_status_waiting;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAttendant(RequestItem attendant) {
        this.attendant = attendant;
    }

    public void setChannel(RequestNode channel) {
        this.channel = channel;
    }

    public void setRequester(RequestDetail requester) {
        this.requester = requester;
    }

    public void setClient(DetailedItem client) {
        this.client = client;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUserRequester(boolean userRequester) {
        this.userRequester = userRequester;
    }

    public String getDescription() {
        return description;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public void setAttendableByUser(boolean attendableByUser) {
        this.attendableByUser = attendableByUser;
    }

    public RequestNode getChannel() {
        return channel;
    }

    public void setLastChangeDate(String lastChangeDate) {
        this.lastChangeDate = lastChangeDate;
    }

    public void setCancelableByRequester(boolean cancelableByRequester) {
        this.cancelableByRequester = cancelableByRequester;
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCommentableByRequester(boolean commentableByRequester) {
        this.commentableByRequester = commentableByRequester;
    }

    public String getLastChangeDate() {
        return lastChangeDate;
    }

    public void setAttachmentUrl(String attachmentUrl) {
        this.attachmentUrl = attachmentUrl;
    }

    public void setStandardAnswersAvailable(boolean standardAnswersAvailable) {
        this.standardAnswersAvailable = standardAnswersAvailable;
    }

    public RequestDetail getRequester() {
        return requester;
    }

    public void setStandardAnswersOnly(boolean standardAnswersOnly) {
        this.standardAnswersOnly = standardAnswersOnly;
    }

    public RequestItem getAttendant() {
        return attendant;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public DetailedItem getClient() {
        return client;
    }

    public void setUserAttendant(boolean userAttendant) {
        this.userAttendant = userAttendant;
    }

    /**
     * May be null. Check it before passing it to statusTextId or statusColorId, because both throw
     * on null.
     */
    public String getStatus() {
        return status;
    }

    public void setUnseen(boolean unseen) {
        this.unseen = unseen;
    }

    public boolean isUserRequester() {
        return userRequester;
    }

    public boolean isAttendableByUser() {
        return attendableByUser;
    }

    public boolean isCancelableByRequester() {
        return cancelableByRequester;
    }

    public boolean isCommentableByRequester() {
        return commentableByRequester;
    }

    public boolean isStandardAnswersAvailable() {
        return standardAnswersAvailable;
    }

    public boolean isStandardAnswersOnly() {
        return standardAnswersOnly;
    }

    public boolean isArchived() {
        return archived;
    }

    public boolean isUserAttendant() {
        return userAttendant;
    }

    public boolean isUnseen() {
        return unseen;
    }

    public String getAttachmentUrl() {
        return attachmentUrl;
    }
}
