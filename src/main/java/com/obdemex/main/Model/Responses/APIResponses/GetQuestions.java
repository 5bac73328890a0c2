/*
 * Response models for a question list, where the payload gives a list of questions and a count.
 * Each entry pairs a question's details with preview commenters and an edit flag. The details hold
 * visibility, IDs, counters, text, follow data, inline item IDs, recipients and categories.
 * QuestionDetails is also reused by the single-question and feed responses.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.FollowingData;
import com.obdemex.main.Model.Responses.ItemCategory;

import java.io.Serializable;
import java.util.ArrayList;

public class GetQuestions {
    public class GetQuestionsResponse extends BaseResponse<GetQuestionsDataFields> {
    }

    public class QuestionDetailsAndCommenters implements Serializable {
        private static final long serialVersionUID = -5797006445315798145L;
        public QuestionDetails questionDetails;
        /**
         * Starts false on each new instance.
         */
        public boolean isEdit = false;
        public ArrayList<AccountOwner> previewCommentors;
    }


    public class GetQuestionsDataFields implements Serializable {
        private static final long serialVersionUID = 4024881862736358089L;
        public ArrayList<QuestionDetailsAndCommenters> questions;
        /**
         * An int kept apart from the list, so it need not equal questions.size().
         */
        public int questionsCount;
    }

    public class QuestionDetails implements Serializable {
        private static final long serialVersionUID = -3937596052103691558L;
        public boolean isPublic;
        public long questionID, conversationID, questionComments, questionRecommendations, questionViews;
        public String createdDateTime;
        public String questionText;
        public FollowingData followData;
        public ArrayList<Long> inlineItemIDs;
        public ArrayList<AccountOwner> questionRecipients;
        public ArrayList<ItemCategory> questionCategories;
    }

}
