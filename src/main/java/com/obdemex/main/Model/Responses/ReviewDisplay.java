/*
 * Serializable display entry offered as a pick-list item, reporting its ID, its name and a
 * selection state that is always false.
 */
package com.obdemex.main.Model.Responses;

import com.obdemex.main.Model.PickListItemInterface;

import java.io.Serializable;

public class ReviewDisplay implements Serializable, PickListItemInterface {
    private static final long serialVersionUID = 4817970524460868667L;
    public long displayID;
    public String displayName;

    public int getId() {
        return (int) displayID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean getIsSelected() {
        return false;
    }
}
