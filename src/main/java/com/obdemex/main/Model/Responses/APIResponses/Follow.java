/*
 * Response model for a follow action, whose payload class declares no fields besides its
 * serialVersionUID.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class Follow {
    public class FollowResponse extends BaseResponse<FollowResponseFields> {
    }

    public class FollowResponseFields implements Serializable {
        private static final long serialVersionUID = 7377786487299404131L;
    }

}
