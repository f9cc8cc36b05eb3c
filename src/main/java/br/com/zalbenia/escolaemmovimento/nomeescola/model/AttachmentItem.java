/*
 * Holds one attachment's path, type, extension, display name and file name, all settable
 * afterwards; sorting a list of them orders by the type string alone, through compareTo and
 * compareType.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

public class AttachmentItem implements Comparable {
    private String type;
    private String path;
    private String extension;
    private String displayName;
    private String fileName;

    public AttachmentItem() {

    }

    /**
     * Sets only path and type, with type "ARQUIVO"; the no-argument constructor leaves type null.
     */
    public AttachmentItem(String path) {
        this.path = path;
        this.type = "ARQUIVO";
    }

    /**
     * Compares the types with lexicographic String.compareTo, so "ARQUIVO" sorts before any type
     * starting with a later letter; a null type on this side throws NullPointerException.
     */
    public int compareType(AttachmentItem i2) {
        return this.getType().compareTo(i2.getType());
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareType((AttachmentItem)o);
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
