/*
 * Search result holding an item's basic details, its source type string, its property values and
 * an image flag.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;
import java.util.List;

public class SearchResultItem implements Serializable {


    private static final long serialVersionUID = 472455958041374660L;
    public ItemBasicDetails item;
    public String itemSourceTypeAPI;
    public List<ItemPropertiesValues> itemProperties;
    public boolean isImageExists;
}
