package br.com.zalbenia.escolaemmovimento.nomeescola.model;

/**
 * Adds display fields to SortableItem, inheriting its compareTo and its never-null getName. hidden
 * starts false; every other added field starts null.
 */
public class DetailedItem extends SortableItem {
    public String getSubtitle() {
        return subtitle;
    }

    private String subtitle;
    private String description;
    private Person person;
    private String iconUrl;
    private boolean hidden = false;

    private String imageUrl;

    public void setPerson(Person person) {
        this.person = person;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Person getPerson() {
        return person;
    }

    public String getId() {
        return getCode();
    }

    public void setId(String id) {
        setCode(id);
    }

    public void setLastMessage(String lastMessage) {
        setCategory(lastMessage);
    }

    public String getDisplayName() {
        return getName();
    }

    public String getPhotoUrl() {
        return subtitle;
    }

    public Person getStudentClass() {
        return person;
    }
}
