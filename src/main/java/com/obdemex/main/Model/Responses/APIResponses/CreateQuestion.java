/*
 * Response model for creating a question, where the data fields class is nested inside the
 * response and holds the new question's ID.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;

public class CreateQuestion {
    public class CreateQuestionResponse extends BaseResponse<CreateQuestionResponse.CreateQuestionDataFields> {
        public class CreateQuestionDataFields implements Serializable {
            private static final long serialVersionUID = 630255731658227625L;
            public long questionID;
        }
    }
}
