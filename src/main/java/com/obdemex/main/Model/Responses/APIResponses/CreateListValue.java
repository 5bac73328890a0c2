/*
 * Response model for creating a list value, where the base response carries a payload with the
 * newly created value's ID.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class CreateListValue {
    public class CreateListValueResponse extends BaseResponse<CreateListValueResponseFields> {
    }

    public class CreateListValueResponseFields implements Serializable {
        private static final long serialVersionUID = 7379994604131L;
        public long newValueID;

    }
}
