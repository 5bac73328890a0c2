/*
 * Response model for looking up an item from a suggestion, where the payload holds the item's
 * basic details and its source type as a string.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ItemBasicDetails;

import java.io.Serializable;

public class GetItemBySuggestion {
    public class GetItemBySuggestionResponse extends BaseResponse<GetItemBySuggestionDataFields> {
    }

    public class GetItemBySuggestionDataFields implements Serializable {
        private static final long serialVersionUID = 1509445105048892091L;
        public ItemBasicDetails itemBasicDetails;
        public String itemSourceTypeAPI;
    }

}
