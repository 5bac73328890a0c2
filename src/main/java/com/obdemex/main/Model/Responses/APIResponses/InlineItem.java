/*
 * An item attached inline to content, whose equality and hashing depend only on the item's title.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.Model.Responses.ItemPropertiesValues;

import java.io.Serializable;
import java.util.List;

public class InlineItem implements Serializable {
    private static final long serialVersionUID = 5000444563765851675L;
    public ItemBasicDetails item;
    public boolean isImageExists;
    public String itemSourceTypeAPI;
    public long fromRecommendationID;
    public List<ItemPropertiesValues> itemProperties;

    // helper field
    public int index = -99;

    @Override
    public boolean equals(Object o) {
        // Compares by title alone: a null item or title on either side gives false, and otherwise
        // equal titles make entries equal whatever their other fields hold.
        if (this.item == null || this.item.itemTitle == null || ((InlineItem) o).item == null || ((InlineItem) o).item.itemTitle == null)
            return false;
        else
            return this.item.itemTitle.equals(((InlineItem) o).item.itemTitle);
    }

    @Override
    public int hashCode() {
        // Hashes the same title that equals compares, and gives 0 when the item or title is null.
        return (this.item == null || this.item.itemTitle == null) ? 0 : this.item.itemTitle.hashCode();
    }

}
