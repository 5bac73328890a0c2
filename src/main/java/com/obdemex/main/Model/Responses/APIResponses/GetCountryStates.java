/*
 * Response model for a country's states, where the payload is a list of entries that each pair an
 * integer value with a text.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class GetCountryStates {
    public class GetCountryStatesResponse extends BaseResponse<GetCountryStatesResponseDataFields> {
    }


    public class GetCountryStatesResponseDataFields implements Serializable {
        private static final long serialVersionUID = 2513114400657710986L;
        public ArrayList<StateResponse> States;
    }

    /**
     * One state entry: value holds the integer and text holds the string for that state.
     */
    public class StateResponse implements Serializable {
        private static final long serialVersionUID = -7878273196361007149L;
        public int value;
        public String text;
    }
}
