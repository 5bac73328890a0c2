/*
 * Search hit holding an item's basic details, its recommendation texts, a double score and a boxed
 * snooxed flag that may be null.
 */
package com.obdemex.main.Model.Responses;

import java.io.Serializable;
import java.util.ArrayList;

public class SearchRecommendationItem implements Serializable {
    private static final long serialVersionUID = 6018952367195898518L;
    public Boolean isSnooxed;
    public ItemBasicDetails itemBasicDetails;
    public ArrayList<RecommendationText> recommendationTexts;
    public double score;
}
