/*
 * Response model for creating a display, where the payload holds only the new display's ID as a
 * long.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class CreateDisplay {
    public class CreateDisplayResponse extends BaseResponse<CreateDisplayResponseFields> {
    }

    public class CreateDisplayResponseFields implements Serializable {
        private static final long serialVersionUID = 7379994604131L;
        public long displayID;

    }

}
