package br.com.zalbenia.escolaemmovimento.nomeescola.model.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;
import br.com.zalbenia.escolaemmovimento.psyalive.R;

/**
 * View model of a request. Status is held both as separate boolean flags and as the string codes
 * handled by the static helpers below. Nothing here keeps the flags consistent with each other.
 */
public class RequestView {
    private int sequence;
    private String name;
    private RequestNode parent;
    private String code;
    private String note;
    private RequestDetail detail;
    private RequestItem requester;
    private DetailedItem assignee;
    private String comment;
    private boolean finished;
    private boolean canceled;
    private boolean processing;
    private boolean waiting;
    private boolean urgent;
    private boolean visible;
    /**
     * A new view starts not deleted and enabled. All other flags start false.
     */
    private boolean deleted = false;
    private boolean editable;
    private boolean enabled = true;

    private String signature;

    /**
     * Maps numeric status 0 to 3 onto the string codes the other helpers accept. Any other number
     * returns null, and passing that null on to statusTextId or statusColorId throws
     * NullPointerException.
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

    /**
     * A switch on a String throws NullPointerException for null. Any unrecognised code falls
     * through to the waiting text, the same as "AGUARDANDO".
     */
    public static int statusTextId(String status) {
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

    /**
     * Same rules as statusTextId: null throws, and unknown codes get the waiting colour.
     */
    public static int statusColorId(String status) {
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

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setRequester(RequestItem requester) {
        this.requester = requester;
    }

    public void setParent(RequestNode parent) {
        this.parent = parent;
    }

    public void setDetail(RequestDetail detail) {
        this.detail = detail;
    }

    public void setAssignee(DetailedItem assignee) {
        this.assignee = assignee;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getName() {
        return name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public RequestNode getParent() {
        return parent;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setProcessing(boolean processing) {
        this.processing = processing;
    }

    public String getCode() {
        return code;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public String getNote() {
        return note;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setUrgent(boolean urgent) {
        this.urgent = urgent;
    }

    public RequestDetail getDetail() {
        return detail;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public RequestItem getRequester() {
        return requester;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public DetailedItem getAssignee() {
        return assignee;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getComment() {
        return comment;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isProcessing() {
        return processing;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public boolean isUrgent() {
        return urgent;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSignature() {
        return signature;
    }
}
