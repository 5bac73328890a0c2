/*
 * Response model for adding a recommendation, whose base response is parameterized with a payload
 * holding only the new recommendation's ID as a long.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class AddRecommendation {
    public class AddRecommendationResponse extends BaseResponse<AddRecommendationResponseFields> {
    }

    public class AddRecommendationResponseFields implements Serializable {
        private static final long serialVersionUID = 6073254586337451901L;
        public long recommendationID;
    }

}
