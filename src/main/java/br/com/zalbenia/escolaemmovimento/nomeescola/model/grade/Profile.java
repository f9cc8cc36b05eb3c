/*
 * Stores one chat conversation as mutable fields filled through setters. The only logic is
 * setType, which narrows any incoming type, so readers of getType see just two values. Counters
 * and flags are given non-null defaults at construction, so a conversation read before any setter
 * runs yields 0 and false rather than null.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.grade;

/**
 * A chat conversation. Boolean flags start false rather than null, unreadCount and
 * pendingApprovalCount start at 0 and type at 1. id, creatorId and identifier start null.
 */
public class Profile {
    private Integer id;
    private String name;
    private String complementaryName;
    private String creator;
    private Integer creatorId;
    private String imageUrl;
    private Integer identifier;
    private String lastActivityDate;
    private String lastMessage;
    private String details;
    /**
     * extra has no setter in this class and nothing here assigns it, so getExtra returns null.
     */
    private String extra;
    /**
     * The setters for these Boolean flags still accept null. After such a call the matching getter
     * returns null, and unboxing it throws NullPointerException.
     */
    private Boolean active = false;
    private Boolean userCanDeactivate = false;
    private Boolean userCanApprove = false;
    /**
     * A plain int, not boxed, so it can never be null. setType is its only writer.
     */
    private int type = 1;
    /**
     * Boxed but defaulted to 0, so getUnreadCount returns 0 for a conversation whose count was
     * never set. It returns null only after setUnreadCount(null).
     */
    private Integer unreadCount = 0;
    private Integer pendingApprovalCount = 0;
    private Boolean highlighted = false;

    /**
     * Nothing sets highlighted, so this stays false.
     */
    public Boolean isHighlighted() {
        return highlighted;
    }

    /**
     * Only types 1 and 6 are kept. Any other value, for example 3, is stored as 1, so getType only
     * ever returns 1 or 6.
     */
    public void setType(int type) {
        // Adding another accepted type needs its own case here; otherwise it falls to the default
        // and is stored as 1. Zero and negative values also become 1.
        switch (type) {
            case 1:
                this.type = 1;
                break;
            case 6:
                this.type = 6;
                break;
            default:
                this.type = 1;
                break;
        }
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setCreatorId(Integer creatorId) {
        this.creatorId = creatorId;
    }

    public void setComplementaryName(String complementaryName) {
        this.complementaryName = complementaryName;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getComplementaryName() {
        return complementaryName;
    }

    public void setUserCanDeactivate(Boolean userCanDeactivate) {
        this.userCanDeactivate = userCanDeactivate;
    }

    public void setIdentifier(Integer identifier) {
        this.identifier = identifier;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getCreator() {
        return creator;
    }

    public void setUserCanApprove(Boolean userCanApprove) {
        this.userCanApprove = userCanApprove;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPendingApprovalCount(Integer pendingApprovalCount) {
        this.pendingApprovalCount = pendingApprovalCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getCreatorId() {
        return creatorId;
    }

    public Boolean getActive() {
        return active;
    }

    public Boolean getUserCanDeactivate() {
        return userCanDeactivate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Integer getIdentifier() {
        return identifier;
    }

    /**
     * Returns 1 or 6. A Profile never passed to setType reports 1 from the field default.
     */
    public int getType() {
        return type;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public Integer getPendingApprovalCount() {
        return pendingApprovalCount;
    }

    public String getName() {
        return name;
    }

    public Integer getId() {
        return id;
    }

    public Boolean getUserCanApprove() {
        return userCanApprove;
    }

    public void setLastActivityDate(String lastActivityDate) {
        this.lastActivityDate = lastActivityDate;
    }

    public String getLastActivityDate() {
        return lastActivityDate;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDetails() {
        return details;
    }

    public String getExtra() {
        return extra;
    }
}
