/*
 * Response for inviting friends, with an untyped Object payload and no fields of its own.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

public class InviteFriends {
    public class InviteFriendsResponse extends BaseResponse<Object> {
    }

}
