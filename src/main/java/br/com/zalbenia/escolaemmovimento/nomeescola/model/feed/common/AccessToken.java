/*
 * Holds one event type's id, name, color and help text plus three Boolean flags. It is built
 * either empty and then filled through setters, or through the five-argument constructor. No
 * method checks or changes a value, and each getter returns the stored field as it is.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common;

/**
 * Event type. With the no-argument constructor, selected, locationSupported and creationAllowed
 * all start false.
 */
public class AccessToken {

    private String id;
    private String name;
    private String color;
    private String help;
    /**
     * The flags are boxed Booleans, so a setter or the constructor can store null. The matching
     * getter then returns null, which throws if it is unboxed in a condition.
     */
    private Boolean selected = false;
    private Boolean locationSupported = false;
    private Boolean creationAllowed = false;

    public AccessToken() {

    }

    /**
     * Sets selected from the argument, which may be null. locationSupported and creationAllowed keep
     * their false defaults.
     */
    public AccessToken(String id,
                       String name,
                       String color,
                       String help,
                       Boolean selected) {

        this.id = id;
        this.name = name;
        this.color = color;
        this.help = help;
        this.selected = selected;
    }

    public String getId() {
        return id;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setId(String id) {

        this.id = id;
    }

    public String getHelp() {
        return help;
    }

    public void setLocationSupported(Boolean locationSupported) {
        this.locationSupported = locationSupported;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getName() {
        return name;
    }

    public void setCreationAllowed(Boolean creationAllowed) {
        this.creationAllowed = creationAllowed;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color){
        this.color = color;
    }

    /**
     * Returns null after new AccessToken(..., null) or setSelected(null), because neither puts
     * back the false default.
     */
    public Boolean isSelected() {
        return selected;
    }

    public Boolean isLocationSupported() {
        return locationSupported;
    }

    public Boolean isCreationAllowed() {
        return creationAllowed;
    }
}
