/*
 * Callback that receives an item's basic details, a suggested item and its image metadata
 * together.
 */
package com.obdemex.main.Model;

import com.obdemex.main.Model.Responses.APIResponses.RecommendationsSuggestions;
import com.obdemex.main.Model.Responses.ItemBasicDetails;
import com.obdemex.main.View.Components.ImageMetaData;

public interface OnSnooxit {
    void onSnooxitClick(ItemBasicDetails itemDetails,RecommendationsSuggestions.SuggestedItem item,ImageMetaData imageMetaData);
}
