/*
 * Response for the unread notification count; the class is its own base response, parameterized
 * with its nested data fields that hold one integer count.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class GetUnreadNotificationsNumberResponse extends BaseResponse<GetUnreadNotificationsNumberResponse.GetUnreadNotificationsNumberDataFields> {

    public class GetUnreadNotificationsNumberDataFields implements Serializable {
        private static final long serialVersionUID = -2871602997912780918L;
        public int unreadNotificationsNumber;

    }
}
