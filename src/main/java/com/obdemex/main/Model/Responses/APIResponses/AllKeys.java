/*
 * Response model for fetching all keys, where the payload holds a list of parameter name and value
 * pairs.
 */
package com.obdemex.main.Model.Responses.APIResponses;

import com.obdemex.main.Model.Responses.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class AllKeys {
    public class AllKeysResponse extends BaseResponse<AllKeysResponseFields> {
    }

    public class AllKeysResponseFields implements Serializable {
        private static final long serialVersionUID = 3960710347370257948L;
        public ArrayList<KeyNameValue> parameters;
    }

    /**
     * One parameter entry, whose value is kept as a string whatever kind of value the parameter
     * stands for.
     */
    public class KeyNameValue implements Serializable {

        private static final long serialVersionUID = 7368114438381229815L;
        public String parameterName;
        public String value;
    }
}
