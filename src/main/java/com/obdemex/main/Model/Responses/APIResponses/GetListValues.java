/*
 * Response model for list values, where the payload wraps an object holding a count and one
 * ItemPropertiesValues entry.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ItemPropertiesValues;

import java.io.Serializable;

public class GetListValues {
    public class GetListValuesResponse extends BaseResponse<GetListValuesDataFields> {
    }

    public class GetListValuesDataFields implements Serializable {
        private static final long serialVersionUID = 1509445105048892091L;
        public ListValuesResponseWrapper listValuesResponse;
    }

    public class ListValuesResponseWrapper implements Serializable {
        private static final long serialVersionUID = 3465435L;
        /**
         * A long held alongside the values, so it does not have to match how many values are
         * present.
         */
        public long count;
        public ItemPropertiesValues propertyListValues;
    }

}
