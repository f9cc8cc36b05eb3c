/*
 * Describes one channel or category as mutable fields and can form a tree by holding child nodes.
 * addChild creates the children list on its first call, so getChildren returns null for a node
 * that never had a child added, and code walking the tree must check for that. Sorting siblings
 * goes through compareTo and compareRank. position is stored separately and does not affect the
 * order.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.request;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.DetailedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel or category node whose natural order is by rank alone, ascending. Name, instructions
 * and the other fields play no part in comparison or equality.
 */
public class RequestNode implements Comparable {
    private int id;
    private int rank;
    private int position;
    private boolean studentAccessAllowed;
    private String name;
    private String description;
    private String instructions;
    private String type;
    private String imageUrl;
    private boolean attachmentAllowed;
    private List<RequestNode> children;
    private List<DetailedItem> clients;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void addChild(RequestNode child) {
        if (this.children == null) {
            this.children = new ArrayList<>();
        }
        // Children are appended in call order and duplicates are kept. The list is not sorted
        // here, so callers sort it if they need rank order.
        this.children.add(child);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClients(List<DetailedItem> clients) {
        this.clients = clients;
    }

    public void setStudentAccessAllowed(boolean studentAccessAllowed) {
        this.studentAccessAllowed = studentAccessAllowed;
    }

    public int compareRank(RequestNode other) {
        // Integer.compare avoids the overflow a subtraction could hit: for ranks Integer.MIN_VALUE
        // and 1, subtracting gives a positive number, while this returns a negative one. Equal
        // ranks give 0, and Collections.sort, being stable, keeps such nodes in their original
        // order.
        return Integer.compare(getRank(), other.getRank());
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setAttachmentAllowed(boolean attachmentAllowed) {
        this.attachmentAllowed = attachmentAllowed;
    }

    public boolean isStudentAccessAllowed() {
        return studentAccessAllowed;
    }

    public int getRank() {
        return rank;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    @Override
    public int compareTo(Object o) {
        // An argument that is not a RequestNode fails with ClassCastException before ranks are
        // read.
        return compareRank((RequestNode) o);
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getType() {
        return type;
    }

    public boolean isAttachmentAllowed() {
        return attachmentAllowed;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public List<RequestNode> getChildren() {
        return children;
    }

    /**
     * Returns whatever list was last set, or null if setClients was never called.
     */
    public List<DetailedItem> getClients() {
        return clients;
    }

    public int getPosition() {
        return position;
    }
}
