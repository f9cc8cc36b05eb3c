package br.com.zalbenia.escolaemmovimento.nomeescola.model;

import br.com.zalbenia.escolaemmovimento.nomeescola.model.feed.common.SchoolPeriod;

import java.util.ArrayList;
import java.util.List;

/**
 * Getters never return null: a missing list is replaced by a new empty one and stored, so adding
 * to the returned list changes this object. Setting null resets that list to empty on the next
 * get.
 */
public class RecordLists {
    private List<SchoolPeriod> firstItems;
    private List<SchoolPeriod> secondItems;

    public List<SchoolPeriod> getFirstItems() {
        if (firstItems == null) {
            this.firstItems = new ArrayList<SchoolPeriod>();
        }
        return firstItems;
    }

    public void setThirdItems(List<SchoolPeriod> thirdItems) {
        this.thirdItems = thirdItems;
    }

    public List<SchoolPeriod> getSecondItems() {
        if (this.secondItems == null) {
            this.secondItems = new ArrayList<>();
        }
        return secondItems;
    }

    public void setSecondItems(List<SchoolPeriod> secondItems) {
        this.secondItems = secondItems;
    }

    public List<SchoolPeriod> getThirdItems() {
        if (this.thirdItems == null) {
            this.thirdItems = new ArrayList<>();
        }
        return thirdItems;
    }

    private List<SchoolPeriod> thirdItems;

    public void setFirstItems(List<SchoolPeriod> firstItems) {
        this.firstItems = firstItems;
    }

    public List<SchoolPeriod> getEvents() {
        return thirdItems;
    }
}
