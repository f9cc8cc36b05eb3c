package br.com.zalbenia.escolaemmovimento.nomeescola.model.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Tree node whose natural order is by rank alone, ascending. Title, code and the other fields play
 * no part in comparison or equality.
 */
public class RequestNode implements Comparable {
    private int order;
    private int rank;
    private int position;
    private boolean active;
    private String title;
    private String subtitle;
    private String code;
    private String hint;
    private String description;
    private boolean required;
    private List<RequestNode> children;
    private List<DetailedItem> items;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * The child list is created on the first add, so getChildren returns null for a node that
     * never had a child.
     */
    public void addChild(RequestNode child) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        this.children.add(child);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setItems(List<DetailedItem> items) {
        this.items = items;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Integer.compare is used instead of subtraction so ranks near the int limits cannot overflow
     * and flip the sign.
     */
    public int compareRank(RequestNode other) {
        return Integer.compare(getRank(), other.getRank());
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isActive() {
        return active;
    }

    public int getRank() {
        return rank;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Raw Comparable: passing anything but a RequestNode throws ClassCastException, and a null
     * argument throws NullPointerException.
     */
    @Override
    public int compareTo(Object o) {
        return compareRank((RequestNode) o);
    }

    public String getTitle() {
        return title;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public String getHint() {
        return hint;
    }

    public boolean isRequired() {
        return required;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Null until addChild has been called at least once; callers must check before iterating.
     */
    public List<RequestNode> getChildren() {
        return children;
    }

    /**
     * Returns whatever list was last set, or null if setItems was never called.
     */
    public List<DetailedItem> getItems() {
        return items;
    }

    public int getPosition() {
        return position;
    }
}
