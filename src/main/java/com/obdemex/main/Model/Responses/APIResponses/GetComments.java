/*
 * Response model for a page of comments, where the payload gives a page number, a total comment
 * count and the list of comments. Each comment carries its text, comment and conversation IDs,
 * creator, creation time, inline recommendations and inline item IDs.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.RecommendationItem;

import java.io.Serializable;
import java.util.ArrayList;

public class GetComments {
    public class GetCommentsResponse extends BaseResponse<GetCommentsDataFields> {
    }

    public class GetCommentsDataFields implements Serializable {
        private static final long serialVersionUID = -7096415785972487018L;
        public int pageNumber;
        public long commentsCount;
        public ArrayList<Comment> comments;
    }

    public class Comment implements Serializable {
        private static final long serialVersionUID = 491116915311266466L;
        public String commentText;
        public long commentID, conversationID;
        public AccountOwner commentCreator;
        /**
         * Kept as the raw string from the response; nothing in this class parses it into a date.
         */
        public String createdDateTime;
        public ArrayList<RecommendationItem> commentInLineRecommendations;
        public ArrayList<Long> commentInLineItemIDs;
    }
}
