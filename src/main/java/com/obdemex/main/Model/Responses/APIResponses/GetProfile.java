/*
 * Response model for fetching a profile, where the payload wraps a single Profile under the field
 * profile.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.Profile;

import java.io.Serializable;

public class GetProfile {
    public class GetProfileResponse extends BaseResponse<ProfileDataFields> {
    }

    public class ProfileDataFields implements Serializable {
        private static final long serialVersionUID = 6179659863586044232L;
        public Profile profile;
    }

}
