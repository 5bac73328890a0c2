/*
 * Response model for one question, where the payload gives the question details, its asker, its
 * comments and the recommendations made for it. The details and comment types are reused from
 * GetQuestions and GetComments.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.AccountOwner;
import com.obdemex.main.Model.Responses.BaseResponse;
import com.obdemex.main.Model.Responses.ItemBasicDetails;

import java.io.Serializable;
import java.util.ArrayList;

public class GetQuestion {

    public class GetQuestionResponse extends BaseResponse<GetQuestionDataFields> {
    }

    public class GetQuestionDataFields implements Serializable {
        private static final long serialVersionUID = -7967247711442143051L;
        public GetQuestions.QuestionDetails question;
        public AccountOwner questionAsker;
        public ArrayList<GetComments.Comment> questionComments;
        public ArrayList<QuestionRecommendation> questionRecommendations;
    }

    /**
     * Groups one item with the accounts that recommended it and the matching recommendation IDs.
     */
    public class QuestionRecommendation implements Serializable {
        private static final long serialVersionUID = 6068778500219672610L;
        public ArrayList<AccountOwner> recommenders;
        public ItemBasicDetails item;
        public ArrayList<Long> recommendationIDs;
    }

}
