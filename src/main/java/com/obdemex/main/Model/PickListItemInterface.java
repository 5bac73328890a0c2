/*
 * Serializable pick-list entry that exposes a display name, an integer id and a selection flag.
 */
package com.obdemex.main.Model;

import java.io.Serializable;

public interface PickListItemInterface extends Serializable {
    String getDisplayName();
    int getId();
    boolean getIsSelected();
}
