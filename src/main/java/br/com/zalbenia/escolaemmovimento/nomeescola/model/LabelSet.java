/*
 * Holds a full name, caption and short name, each null until set; Profile extends it and routes
 * its getName and setName through fullName.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

public class LabelSet {
    private String fullName;
    private String caption;
    private String shortName;

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}
