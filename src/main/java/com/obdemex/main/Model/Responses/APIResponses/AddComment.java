/*
 * Response model for adding a comment, where the data fields class is nested inside the response
 * and carries the new comment's ID and its conversation ID.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class AddComment {
    public class AddCommentResponse extends BaseResponse<AddCommentResponse.AddCommentDataFields> {
        public class AddCommentDataFields implements Serializable {
            private static final long serialVersionUID = 630255731658227625L;
            public long commentID, conversationID;
        }
    }
}
