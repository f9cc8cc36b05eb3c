/*
 * Base list entry with a name, code, gender, avatar resource id, last message and selection flag;
 * DetailedItem builds on it. compareTo casts its argument to SortableItem and returns compareItem,
 * which is 0 for every pair, so a stable sort such as Collections.sort keeps the input order.
 */
package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import android.text.TextUtils;

public class SortableItem implements Comparable {
    private int avatarRes = 0;
    private String lastMessage;
    private String code;
    private String name;
    /**
     * Starts as "M", and avatarRes starts as 0; the setters store any value, null included.
     */
    private String gender = "M";
    private boolean selected;

    public SortableItem() {

    }
    public SortableItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public int compareItem(SortableItem item) {
        return 0;
    }

    public String getName() {
        // Null and empty both read as "", so callers never get null even when the field holds
        // null.
        return TextUtils.isEmpty(this.name) ? "" : name;
    }

    public void setAvatarRes(int avatarRes) {
        this.avatarRes = avatarRes;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getGender() {
        return gender;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    @Override
    public int compareTo(Object o) {
        return this.compareItem((SortableItem)o);
    }

    public int getAvatarRes() {
        return avatarRes;
    }
}
